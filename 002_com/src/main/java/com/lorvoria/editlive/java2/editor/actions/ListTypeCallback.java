/*
 * Takes the attribute set from a list type event and tries to build a ListPreset from it. A valid
 * preset goes to ListApplyCallback2, and an invalid one goes to ListTypeErrorAction. Both receive
 * this callback so they can reach its context and event.
 */
package com.lorvoria.editlive.java2.editor.actions;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.EditorPane2;
import com.lorvoria.editlive.java2.editor.lists.ListPreset;
import com.lorvoria.functional.function.Consumer;

import javax.swing.text.AttributeSet;

final class ListTypeCallback extends Consumer {
  final EditorPane2.EditorContext owner;
  final TextEvent event;

  ListTypeCallback(EditorPane2.EditorContext owner, TextEvent event) {
    this.owner = owner;
    this.event = event;
  }

  @Override
  public final void perform(Object o) {
    final AttributeSet as = (AttributeSet) o;
    ListPreset.fromAttributes(as).foldOrElseChecked(
        new ListApplyCallback2(this),
        // Case the input was not a valid ListPreset
        new ListTypeErrorAction(this));
  }

}
