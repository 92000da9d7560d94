package com.lorvoria.editlive.java2.editor.actions;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;

/**
 * The editor's select-word action, which also selects the word at a component's caret directly.
 */
public class SelectWordAction extends com.lorvoria.editlive.java2.editor.editorActions.SelectWordAction {

  public static void selectWord(final JTextComponent component) {
    new SelectWordAction().actionPerformed(new ActionEvent(component, ActionEvent.ACTION_PERFORMED, "select-word"));
  }
}
