package com.lorvoria.spellcheck.dictionary;

import com.a.a.g;
import com.lorvoria.either.LoggedValue;
import com.lorvoria.functional.function.Function;

/**
 * Pairs a parsed dictionary with its file name and a log line naming that file.
 */
final class DictionaryLoadFunction implements Function<g, LoggedValue<PrioritizedDictionary>> {
  private String name;

  DictionaryLoadFunction(String name) {
    this.name = name;
  }

  public LoggedValue<PrioritizedDictionary> apply(g dictionary) {
    return
      LoggedValue.<PrioritizedDictionary>ofMessage(
              new PrioritizedDictionary(name, dictionary),
              "Loading dictionary file: " + name);
  }
}
