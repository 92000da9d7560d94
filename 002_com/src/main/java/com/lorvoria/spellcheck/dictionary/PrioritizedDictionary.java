/*
 * Pairs a lexicon with its entry file name so that dictionaries can be ordered by the list type
 * the name implies; dictionaryExtractor strips the name again once sorting is done.
 */
package com.lorvoria.spellcheck.dictionary;

import com.wintertree.ssce.Lexicon;
import com.lorvoria.functional.function.Function;

/**
 * Dictionaries with an associated priority.
 */
public final class PrioritizedDictionary implements Comparable {

  private final Lexicon dictionary;
  private String fileName;

  public static final Function<PrioritizedDictionary, Lexicon> dictionaryExtractor = new Function<PrioritizedDictionary, Lexicon>() {
    public Lexicon apply(PrioritizedDictionary d) {
      return d.dictionary;
    }
  };

  public PrioritizedDictionary(String fileName, Lexicon dictionary) {
    this.fileName = fileName;
    this.dictionary = dictionary;
  }

  private static int priorityOf(String fileName) {
    final ListType2 listType = ListType2.fromFileName(fileName);
    return listType == ListType2.EXCLUDE ?
            1 :
            listType == ListType2.AUTO_CORRECT ?
                    2 :
                    3;
  }

  /**
   * Priorities are exclude 1, auto-correct 2 and normal 3, recomputed from the name on each call;
   * exclude against normal gives 1 - 3 = -2, so exclude sorts first.
   */
  public int compareTo(Object o) {
    final PrioritizedDictionary other = (PrioritizedDictionary)o;
    return priorityOf(fileName) - priorityOf(other.fileName);
  }
}
