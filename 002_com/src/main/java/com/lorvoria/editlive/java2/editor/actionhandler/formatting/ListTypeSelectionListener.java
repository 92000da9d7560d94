/*
 * Keeps an action's selected state in step with text events. The event's extra object is compared
 * by reference with the stored list type, and the action is selected only on an exact match.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.formatting;

import com.lorvoria.functional.function.Consumer;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.lists.ListType;

final class ListTypeSelectionListener extends Consumer {
  private LorvoriaAction action;
  private ListType listType;

  ListTypeSelectionListener(LorvoriaAction action, ListType listType) {
    this.action = action;
    this.listType = listType;
  }

  public void perform(Object eventObj) {
    // Any object that is not a TextEvent makes this cast throw ClassCastException.
    final TextEvent e = (TextEvent) eventObj;
    action.setSelected(listType == e.getExtraObject());
  }
}
