/*
 * Runs doRun and keeps its return value in result, or any Throwable it throws in thrownError.
 */
package com.lorvoria.editlive.applets;

public abstract class TestRunnable implements Runnable
{
  public Throwable thrownError;
  public Object result;

  public void run() {
		try
		{
			result = doRun();
		}
		catch (Throwable t)
		{
			thrownError = t;
		}
  }

  public abstract Object doRun() throws Exception;
}
