/*
 * Edit step for ReplaceElementCommand: removes the command's element, then inserts the replacement
 * HTML at wherever the caret sits after the removal.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.core.task.ThrowingTask;

import javax.swing.text.BadLocationException;

final class ReplaceElementEdit extends ThrowingTask<BadLocationException> {

  private ReplaceElementCommand command;

  ReplaceElementEdit(final ReplaceElementCommand command) {
    this.command = command;
  }

  @Override
  public final void doEdit() throws BadLocationException {
    command.outer.editorPane.documentModifier.remove(command.element);

    // An empty replacement string turns the edit into a plain removal; a null one would throw
    // here, after the element has already been removed.
    if(command.replacementHtml.isEmpty() == false) {
      command.outer.editorPane.documentModifier.insertHtml(command.outer.editorPane.designPane.getCaretPosition(), command.replacementHtml);
    }
  }
}
