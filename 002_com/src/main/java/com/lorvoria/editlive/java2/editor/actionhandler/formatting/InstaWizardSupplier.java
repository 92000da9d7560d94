/*
 * Creates a new table-picker popup on each get. Its callback is a PageSizeHandler wrapped by
 * EditorDispatch. PageSizeHandler reaches the format handler through the owner field.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.formatting;

import com.lorvoria.functional.function.Supplier;
import com.lorvoria.editlive.java2.editor.tablepicker.TablePickerPopup;
import com.lorvoria.editor.tasks.EditorDispatch;

final class InstaWizardSupplier extends Supplier {
  final FormatActionHandler owner;
  InstaWizardSupplier(FormatActionHandler owner) {
    this.owner = owner;
  }

  public Object get() {
    return new TablePickerPopup(EditorDispatch.<Integer, Integer>wrapBiConsumer(new PageSizeHandler(this)));
  }
}
