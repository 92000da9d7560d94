/*
 * Turns output written to a PrintStream into a String. capture runs a writer against an in-memory
 * buffer and returns what it wrote, both for Dumpable objects and for stack traces.
 */
package com.lorvoria.dump;

import com.lorvoria.functional.function.Consumer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public final class Dumper {

  public static String dump(final Dumpable dumpable) {
    return capture(new Consumer<PrintStream>() { public void perform(PrintStream printStream) {
      dumpable.dump(printStream);
    }});
  }

  private static String capture(Consumer<PrintStream> consumer) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream printStream = new PrintStream(out);
    try {
      consumer.apply(printStream);
      // Bytes are decoded with the platform default charset, and the string is taken before the
      // finally block closes the stream.
      return out.toString();
    } finally {
      printStream.close();
    }
  }

  public static String stackTraceOf(final Throwable throwable) {
    return capture(new Consumer<PrintStream>() { public void perform(PrintStream printStream) {
      throwable.printStackTrace(printStream);
    }});
  }

}
