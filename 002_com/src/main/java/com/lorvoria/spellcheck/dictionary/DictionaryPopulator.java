package com.lorvoria.spellcheck.dictionary;

import com.a.a.j;

import java.util.Collection;

public final class DictionaryPopulator {

  /**
   * Each word is added on its own; one that throws is printed and skipped, and the rest are still
   * added.
   */
  public static void populate(j dictionary, Collection<String> words) {
    for (String word: words) {
      try {
        dictionary.a(word);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
