/*
 * Collects the dialog's answer when OK fires. It combines the selected preset, the two numbering
 * values and the style combo's selected item into a ListResult.
 */
package com.lorvoria.editlive.java2.editor.lists.dialog;

import com.lorvoria.editlive.java2.editor.lists.ListResult;
import com.lorvoria.editlive.java2.editor.lists.MaybeValue;
import com.lorvoria.editlive.java2.editor.lists.SelectionPair;
import com.lorvoria.editlive.java2.editor.styles.StyleItem;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.either.Option2;

final class SelectionResultSupplier extends Supplier<ListResult> {
    private Option2<ListTypeRow> rows;
    private ListTypeSelector listTypeSelector;
    private ListStyleCombo listStyleCombo;
    SelectionResultSupplier(final Option2<ListTypeRow> rows, final ListTypeSelector listTypeSelector, final ListStyleCombo listStyleCombo) {
      this.rows = rows;
      this.listTypeSelector = listTypeSelector;
      this.listStyleCombo = listStyleCombo;
    }

    public ListResult get() {
      // Without a numbering row, both values are MaybeValue.empty().
      final SelectionPair selectionPair = rows.mapOr(new RowResultFunction(), SelectionPair.of(MaybeValue.<Integer>empty(), MaybeValue.<Integer>empty()));
      // The selected item is cast to StyleItem, which throws ClassCastException if the model holds
      // another type. A null selection passes through as null.
      return ListResult.create(listTypeSelector.selectionSupplier.get(), selectionPair.first, selectionPair.second, (StyleItem) listStyleCombo.styleCombo.getModel().getSelectedItem());
    }

};
