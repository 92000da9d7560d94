package com.lorvoria.spellcheck.dictionary;

import com.a.a.b_2;
import com.a.a.g;
import com.a.a.n;
import com.lorvoria.fp.function.ThrowingFunction;

import java.io.InputStream;

/**
 * Readers for common dictionary formats used by spellcheck.
 */
public final class DictionaryReaders {

  /**
   * Used by EntryParser for entries ending in "clx"; exceptions it throws make that entry NONE.
   */
  public static ThrowingFunction<InputStream, g, Exception> clxReader = new ThrowingFunction<InputStream, g, Exception>() {
    public g apply(InputStream stream) throws Exception {
      return new b_2(stream);
    }
  };

  /**
   * Used by EntryParser for entries ending in "tlx", after their charset conversion.
   */
  public static ThrowingFunction<InputStream, g, Exception> tlxReader = new ThrowingFunction<InputStream, g, Exception>() {
    public g apply(InputStream stream) throws Exception {
      return new n(stream);
    }
  };
}
