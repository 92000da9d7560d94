/*
 * Entry point that delegates to SpellCheckEngine.create. Its static block calls i.a() once when
 * the class is initialised, so that call happens before the first create made through this class.
 */
package com.lorvoria.spellcheck;

import com.wintertree.ssce.Lexicon;
import com.a.a.i;
import com.lorvoria.store.StringStore;

import java.util.Collection;
import java.util.List;
import java.util.Properties;

/**
 * Entry into creating spell check engines.
 */
public final class SpellCheckFactory {

  static {
    i.a();
  }

  public static StringStore create(List<Lexicon> dictionaries, Properties options, Collection<String> initialUserDictionary) {
    return SpellCheckEngine.create(dictionaries, options, initialUserDictionary);
  }
}
