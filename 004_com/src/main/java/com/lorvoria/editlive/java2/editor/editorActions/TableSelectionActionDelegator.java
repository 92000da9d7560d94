/*
 * Wraps another Swing action so that, after it runs, an ECaret on the source text component either
 * rechecks table selection at its new dot or leaves table mode, depending on the constructor flag.
 * Components with any other caret type only get the wrapped action's effect.
 */
package com.lorvoria.editlive.java2.editor.editorActions;

import com.lorvoria.editlive.java2.editor.caret.ECaret;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

public class TableSelectionActionDelegator extends TextAction {
  private final Action _delegate;
  private final boolean _checkForTableSelection;

    private static final long serialVersionUID = -1736105070602007695L;

    public TableSelectionActionDelegator(Action delegate, boolean checkForTableSelection) {
    // The wrapper takes the delegate's NAME value, so it reports the same action name as the
    // action it wraps.
    super((String) delegate.getValue(Action.NAME));
    _delegate = delegate;
    _checkForTableSelection = checkForTableSelection;
  }

  public void actionPerformed(ActionEvent e) {
    // The delegate runs first, so the dot checked below is the caret position after the wrapped
    // move.
    _delegate.actionPerformed(e);

    // The event source is cast directly, so it must be a JTextComponent or a ClassCastException is
    // thrown.
    JTextComponent c = (JTextComponent) e.getSource();
    if (c.getCaret() instanceof ECaret) {
      ECaret ecaret = ((ECaret)c.getCaret());
      if (_checkForTableSelection) {
        ecaret.checkTableSelectionForMoveTo(ecaret.getDot());
      } else {
        ecaret.setTableMode(false);
      }
    }
  }
}
