/*
 * Reads one row's numbering values through its resultSupplier, so SelectionResultSupplier can map
 * the optional row to a SelectionPair.
 */
package com.lorvoria.editlive.java2.editor.lists.dialog;

import com.lorvoria.editlive.java2.editor.lists.SelectionPair;
import com.lorvoria.functional.function.Function;

final class RowResultFunction implements Function<ListTypeRow, SelectionPair> {

      public SelectionPair apply(final ListTypeRow selectionRows) {
        return selectionRows.resultSupplier.get();
      }

};
