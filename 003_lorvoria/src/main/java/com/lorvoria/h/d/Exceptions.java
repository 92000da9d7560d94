package com.lorvoria.h.d;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Helpers for throwables.
 */
public final class Exceptions {
  private Exceptions() {
  }

  /**
   * The throwable's stack trace as printed by printStackTrace.
   */
  public static String stackTraceOf(final Throwable t) {
    final StringWriter out = new StringWriter();
    t.printStackTrace(new PrintWriter(out));
    return out.toString();
  }
}
