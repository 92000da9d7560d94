/*
 * Runs after a file has been chosen to open. It resets the editor, loads the selected document and
 * records the chosen file as the current file, so a later save writes back to that file.
 */
package com.lorvoria.editlive.java2.editor.actions;

import com.lorvoria.editlive.java2.editor.FileSelection;
import com.lorvoria.functional.function.Consumer;

final class SaveAsCallback extends Consumer {

  private SaveFileHandler owner;

  SaveAsCallback(SaveFileHandler owner) {
    this.owner = owner;
  }

  @Override
  public final void perform(Object o) {
    final FileSelection selection = (FileSelection) o;
    owner.editor.resetDocument();
    owner.editor.setDocument(selection.document);
    owner.commandHandler.setCurrentFile(selection.file.toString());
  }
}
