/*
 * Removes lang and dir from the owner's current selection through a new LangDirRemover.
 */
package com.lorvoria.editlive.java2.editor.actions;

import com.lorvoria.functional.core.Task;

final class LangDirResetCallback extends Task {

  private LanguageDirectionHandler owner;

  LangDirResetCallback(LanguageDirectionHandler owner) {
    this.owner = owner;
  }

  @Override
  public final void perform() {
    new LangDirRemover().apply(owner.editPane, owner.document, owner.context.getSelectionModel());
  }
}
