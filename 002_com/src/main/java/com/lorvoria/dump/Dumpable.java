/*
 * Anything that can write a text description of itself to a PrintStream.
 */
package com.lorvoria.dump;

import java.io.PrintStream;

public interface Dumpable {
  void dump(PrintStream out);
}
