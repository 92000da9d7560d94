package com.lorvoria.editlive.java2.editor.editorActions;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

/**
 * Base class for text actions that need to update the caret location
 * and/or enter the selection state.
 */
public abstract class UpdateCaretActionBase extends TextAction
{
    public final boolean _select;

    public UpdateCaretActionBase(final String name,
                               final boolean select) {
        super(name);
        _select = select;
    }
  
    public void actionPerformed(final ActionEvent event) {
      // The target is passed on as found and may be null when no text component can be resolved.
      Object textComponent = getTextComponent(event);
      performAction(textComponent);
    } 

    protected abstract void performAction(Object target);

    /**
      * Updates the position within the specified component.
      * This method makes sure that the caret changes state to
      * be in selection if the action requested selection be extended.
      * @param text The text component to update.
      */
    protected void updateComponentsCaretPosition(final JTextComponent text, final int offset) {
      // moveCaretPosition keeps the mark, so the selection grows or shrinks to offset;
      // setCaretPosition moves both dot and mark and drops any selection.
      if (_select) {
        text.moveCaretPosition(offset);
      } else {
        text.setCaretPosition(offset);
      }
    }
}
