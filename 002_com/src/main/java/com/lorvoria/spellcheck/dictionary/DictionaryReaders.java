/*
 * Shared readers that each build a Lexicon from a stream; their constructor exceptions propagate
 * to DictionaryLoader.parseStream, which turns them into none.
 */
package com.lorvoria.spellcheck.dictionary;

import com.wintertree.ssce.CompressedLexicon;
import com.wintertree.ssce.Lexicon;
import com.wintertree.ssce.StreamTextLexicon;
import com.lorvoria.fp.function.ThrowingFunction;

import java.io.InputStream;

/**
 * Readers for common dictionary formats used by spellcheck.
 */
public final class DictionaryReaders {

  /**
   * Used for entries whose names end in clx, and reads the stream as a CompressedLexicon.
   */
  public static ThrowingFunction<InputStream, Lexicon, Exception> clxReader = new ThrowingFunction<InputStream, Lexicon, Exception>() {
    public Lexicon apply(InputStream stream) throws Exception {
      return new CompressedLexicon(stream);
    }
  };

  /**
   * Used for tlx entries after EntryParser has re-encoded the text in the platform charset.
   */
  public static ThrowingFunction<InputStream, Lexicon, Exception> tlxReader = new ThrowingFunction<InputStream, Lexicon, Exception>() {
    public Lexicon apply(InputStream stream) throws Exception {
      return new StreamTextLexicon(stream);
    }
  };
}
