package com.lorvoria.editlive.java2.editor.media.embed.model;

import com.lorvoria.editlive.numeric.NumberParsing;
import com.lorvoria.either.LoggedOptional;
import com.lorvoria.functional.function.Function;

import java.util.Map;

/**
 * Reads the fields of an oEmbed response (already turned into a map of names to text) that the
 * embed types require.
 */
final class EmbedFields {

  private EmbedFields() {
  }

  /** A missing or blank field fails with a message naming it and the type. */
  static LoggedOptional<String> text(final Map<String, String> fields, final String type, final String name) {
    final String value = fields.get(name);
    return value == null || value.trim().length() == 0
        ? LoggedOptional.<String>failure("The " + type + " response has no " + name + ".")
        : LoggedOptional.of(value);
  }

  /** A missing field, or one that is not a whole number of pixels, fails with a message naming it. */
  static LoggedOptional<Integer> sizeResult(final Map<String, String> fields, final String type, final String name) {
    return text(fields, type, name).flatMap(new Function<String, LoggedOptional<Integer>>() {
      public LoggedOptional<Integer> apply(final String value) {
        final int size = NumberParsing.parseIntResult(value.trim()).getOrElse(-1);
        return size < 0
            ? LoggedOptional.<Integer>failure("The " + type + " response has no valid " + name + ": " + value)
            : LoggedOptional.of(size);
      }
    });
  }
}
