package com.lorvoria.editlive.common.pool.adapter;

import com.lorvoria.editlive.common.pool.api.Executable;

import java.security.PrivilegedAction;

/**
 * Adapts the {@link com.lorvoria.editlive.common.pool.api.Executable} provided in the construstor to a {@link java.security.PrivilegedAction}
 */
public class PrivilegedExecutableAdapter implements PrivilegedAction {

  private final Executable e;

  public PrivilegedExecutableAdapter(Executable e) {
    this.e = e;
  }

  /**
   * Passes the executable's result through unchanged, so it can go wherever a PrivilegedAction is
   * expected.
   */
  public Object run() {
    return e.run();
  }
}
