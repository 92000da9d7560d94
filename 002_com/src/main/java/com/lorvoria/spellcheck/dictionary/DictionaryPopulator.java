/*
 * Adds each word to the lexicon; a failing add prints its stack trace and the remaining words are
 * still added.
 */
package com.lorvoria.spellcheck.dictionary;

import com.wintertree.ssce.MemTextLexicon;

import java.util.Collection;

public final class DictionaryPopulator {

  public static void populate(MemTextLexicon dictionary, Collection<String> words) {
    for (String word: words) {
      try {
        dictionary.addWord(word);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
