/*
 * Applies a ListPreset parsed from an event's attributes through ListTypeHandler.applyListType,
 * with bulletMode false because the preset is not a default style.
 */
package com.lorvoria.editlive.java2.editor.actions;

import com.lorvoria.editlive.java2.editor.lists.ListPreset;
import com.lorvoria.functional.function.Consumer;

final class ListApplyCallback2 extends Consumer {

  private ListTypeCallback owner;

  ListApplyCallback2(ListTypeCallback owner) {
    this.owner = owner;
  }

  @Override
  public final void perform(Object o) {
    final ListPreset style = (ListPreset) o;
    // Case the input was a rich ListPreset
    ListTypeHandler.applyListType(owner.owner, style, false);
  }
}
