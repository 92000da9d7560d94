package com.lorvoria.editlive.common.pool.adapter;

import com.lorvoria.editlive.common.pool.api.Executable;

import java.security.PrivilegedAction;

/**
 * Adapts the {@link java.security.PrivilegedAction} provided in the construstor to a {@link com.lorvoria.editlive.common.pool.api.Executable}
 */
public class ExecutablePrivilegedAdapter implements Executable {

  private final PrivilegedAction action;

  public ExecutablePrivilegedAdapter(PrivilegedAction action) {
    this.action = action;
  }

  /**
   * Returns the action's result unchanged and runs it on the caller's thread without doPrivileged.
   */
  public Object run() {
    return action.run();
  }
}
