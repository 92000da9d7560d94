/*
 * Tests whether a preset's kind is ListKind.ol by identity. RowUpdateAction uses it to enable the
 * numbering labels.
 */
package com.lorvoria.editlive.java2.editor.lists.dialog;

import com.lorvoria.editlive.java2.editor.lists.ListKind;
import com.lorvoria.editlive.java2.editor.lists.ListPreset;
import com.lorvoria.functional.function.Function;

final class IsOrderedPredicate implements Function<ListPreset, Boolean> {

    public Boolean apply(final ListPreset preset) {
      return preset.kind == ListKind.ol;
    }
  }
