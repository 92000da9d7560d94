package com.lorvoria.editlive.common.pool.adapter;

import java.security.PrivilegedAction;

/**
 * Adapts the {@link java.lang.Runnable} provided in the construstor to a {@link java.security.PrivilegedAction}
 */
public class PrivilegedRunnableAdapter implements PrivilegedAction {

  private final Runnable runnable;

  public PrivilegedRunnableAdapter(Runnable r) {
    runnable = r;
  }

  /**
   * The Runnable gives no result, so this always yields null.
   */
  public Object run() {
    runnable.run();
    return null;
  }
}
