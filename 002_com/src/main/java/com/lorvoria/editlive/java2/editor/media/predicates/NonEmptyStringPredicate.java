/*
 * True for any string with at least one character.
 */
package com.lorvoria.editlive.java2.editor.media.predicates;

import com.lorvoria.functional.function.Function;

final class NonEmptyStringPredicate implements Function<String,Boolean> {
    @Override public Boolean apply(String s) {
      return !s.isEmpty();
    }
  }
