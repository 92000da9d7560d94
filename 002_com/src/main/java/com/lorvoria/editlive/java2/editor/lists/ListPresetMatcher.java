/*
 * Predicate used by ListPreset.fromAttributes to pick the preset whose kind is the same constant
 * and whose style option equals the one searched for.
 */
package com.lorvoria.editlive.java2.editor.lists;

import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.Function;

/**
 * Knows the kind of {@code ListPreset} you're looking for.
 */
final class ListPresetMatcher implements Function<ListPreset, Boolean> {

  private ListKind kind;
  private Option2<ListStyleType> style;

  ListPresetMatcher(ListKind kind, Option2<ListStyleType> style) {
    this.kind = kind;
    this.style = style;
  }

  @Override
  public Boolean apply(final ListPreset preset) {
    return preset.kind == kind && preset.style.equals(style);
  }
}
