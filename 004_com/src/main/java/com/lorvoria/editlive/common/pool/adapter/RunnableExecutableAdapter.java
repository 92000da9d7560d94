package com.lorvoria.editlive.common.pool.adapter;

import com.lorvoria.editlive.common.pool.api.Executable;

/**
 * Adapts the {@link com.lorvoria.editlive.common.pool.api.Executable} provided in the construstor to a {@link java.lang.Runnable}
 */
public class RunnableExecutableAdapter implements Runnable {

  private final Executable e;
  /**
   * Stays null until run has completed. The field is not volatile, so a reader on another thread
   * needs its own synchronization.
   */
  private Object value;

  public RunnableExecutableAdapter(Executable e) {
    this.e = e;
  }

  public void run() {
    value = e.run();
  }

  /**
   * Gets the value return from the underlying Executable
   * @return the value returned from the underlying Executable
   */
  public Object getValue() {
    return value;
  }
}
