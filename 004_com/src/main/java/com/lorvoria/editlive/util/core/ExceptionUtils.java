package com.lorvoria.editlive.util.core;

/**
 * Utility routines to process exceptions and errors.
 */
public class ExceptionUtils
{
	private ExceptionUtils()
	{
	}

	/**
	 * If <code>throwable</code> is a <code>ThreadDeath</code>, then
	 * this method throws it.
	 *
	 * @param throwable the <code>Throwable</code> to potentially throw.
	 * @throws ThreadDeath if <code>throwable</code> is one
	 */
	public static void rethrowIfThreadDeath(Throwable throwable)
			throws ThreadDeath
	{
		// Lets a catch-all Throwable handler pass ThreadDeath on, so a thread stopped through
		// Thread.stop still ends.
		if (throwable instanceof ThreadDeath)
		{
			throw (ThreadDeath) throwable;
		}
	}

	/**
	 * ThreadDeath is rethrown so the thread really stops. An InterruptedException only has its
	 * flag restored. All else is swallowed.
	 */
	public static void rethrowIfUnsafe(Throwable throwable)
			throws ThreadDeath
	{
		rethrowIfThreadDeath(throwable);
		if (throwable instanceof InterruptedException)
		{
			// Restore the interrupted state of the current thread
			Thread.currentThread().interrupt();
		}
	}
}
