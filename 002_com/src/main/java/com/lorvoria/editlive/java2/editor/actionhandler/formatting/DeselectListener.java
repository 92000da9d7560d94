/*
 * A consumer that ignores the object it receives and marks its action as not selected, so every
 * event routed to it clears the selection.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.formatting;

import com.lorvoria.functional.function.Consumer;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

final class DeselectListener extends Consumer{
  private LorvoriaAction action;

  DeselectListener(LorvoriaAction action) {
    this.action = action;
  }

  public void perform(Object o) {
    action.setSelected(false);
  }
}
