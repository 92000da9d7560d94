/*
 * Turns a loaded Lexicon into a PrioritizedDictionary tagged with the zip entry name and wraps it
 * in a LoggedValue with a loading message. The name later decides its sort priority.
 */
package com.lorvoria.spellcheck.dictionary;

import com.wintertree.ssce.Lexicon;
import com.lorvoria.either.LoggedValue;
import com.lorvoria.functional.function.Function;

final class DictionaryLoadFunction implements Function<Lexicon, LoggedValue<PrioritizedDictionary>> {
  private String name;

  DictionaryLoadFunction(String name) {
    this.name = name;
  }

  public LoggedValue<PrioritizedDictionary> apply(Lexicon dictionary) {
    return
      LoggedValue.<PrioritizedDictionary>ofMessage(
              new PrioritizedDictionary(name, dictionary),
              "Loading dictionary file: " + name);
  }
}
