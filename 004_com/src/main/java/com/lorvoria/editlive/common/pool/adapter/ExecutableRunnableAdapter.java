package com.lorvoria.editlive.common.pool.adapter;

import com.lorvoria.editlive.common.pool.api.Executable;

/**
 * Adapts the {@link java.lang.Runnable} provided in the construstor to a {@link com.lorvoria.editlive.common.pool.api.Executable}
 */
public class ExecutableRunnableAdapter implements Executable {

  private final Runnable r;

  public ExecutableRunnableAdapter(Runnable r) {
    this.r = r;
  }

  /**
   * A Runnable produces no result, so this always returns null.
   */
  public Object run() {
    r.run();
    return null;
  }
}
