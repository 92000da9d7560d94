package com.lorvoria.editlive.common.pool.adapter;

import java.security.PrivilegedAction;

/**
 * Adapts the {@link java.security.PrivilegedAction} provided in the construstor to a {@link java.lang.Runnable}
 */
public class RunnablePrivilegedAdapter implements Runnable {

  private final PrivilegedAction action;

  public RunnablePrivilegedAdapter(PrivilegedAction action) {
    this.action = action;
  }

  /**
   * The action's result is discarded.
   */
  public void run() {
    action.run();
  }
}
