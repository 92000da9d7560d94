/*
 * Deferred command that replaces a document element with HTML by running a ReplaceElementEdit
 * inside the document's update execution. That edit reads the element, the HTML and the editor
 * pane from this command's fields.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.ui.pane.EditorPane;

import com.lorvoria.functional.function.Action2;

import javax.swing.text.Element;

final class ReplaceElementCommand extends Action2 { 

  final Element element;
  final String replacementHtml;
  final ElementTextInserter outer;

  ReplaceElementCommand(final ElementTextInserter commandHandler, final Element element, final String replacementHtml) {
    this.outer = commandHandler;
    this.element = element;
    this.replacementHtml = replacementHtml;
  }

  @Override
  public final void perform() {
    // Any failure, including errors, is logged with the current caret position and not rethrown,
    // so the caller cannot tell that the replacement failed.
    try {
      outer.editorPane.getDocumentForUpdate().execute(new ReplaceElementEdit(this));
    } catch (Throwable t) {
      EditorPane.log.error("Failed to replace element at caret position" + outer.editorPane.designPane.getCaretPosition(), t);
    }
  }
}
