package com.lorvoria.editlive.java2.editor.actions;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

/**
 * A text action that moves the caret. With select true the move extends the selection, otherwise
 * the caret is placed and the selection collapses.
 */
public abstract class CaretAction extends TextAction {
  private final boolean select;

  protected CaretAction(final String name, final boolean select) {
    super(name);
    this.select = select;
  }

  public void actionPerformed(final ActionEvent e) {
    performAction(getTextComponent(e));
  }

  /**
   * Called with the component the action is for, which may be null.
   */
  protected abstract void performAction(Object object);

  protected final void moveCaret(final JTextComponent textComponent, final int position) {
    if (select) {
      textComponent.moveCaretPosition(position);
    } else {
      textComponent.setCaretPosition(position);
    }
  }
}
