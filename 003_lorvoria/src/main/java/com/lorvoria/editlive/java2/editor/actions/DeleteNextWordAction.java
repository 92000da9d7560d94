/*
 * Deletes from the selection end to the end of the next word found by a WordBoundaryFinder. When
 * the caret sits at a paragraph's last position, the deletion crosses into the next paragraph. The
 * paragraph and offset fields are rewritten on every call and only carry values between the steps
 * of one actionPerformed run.
 */
package com.lorvoria.editlive.java2.editor.actions;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.words.api.WordBoundary;
import com.lorvoria.words.impl.finder.WordBoundaryFinder;

import java.awt.event.ActionEvent;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.TextAction;

public class DeleteNextWordAction extends TextAction {
  private static final Log LOG = LogFactory.getLog(DeleteNextWordAction.class);
  
  private final EditorPane textPane;
  private Element paragraph;
  private int offset;
  private final WordBoundary wordBoundary = new WordBoundaryFinder();

  public DeleteNextWordAction(final String name, final EditorPane textPane) {
    super(name);
    this.textPane = textPane;
  }

  public void actionPerformed(final ActionEvent event) {

    boolean success = true;

    final EditorDocument document = textPane.getEditorDocument();
    // Only the selection end matters; selected text before it is not deleted.
    offset = textPane.getSelectionEnd();

    paragraph = document.getParagraphElement(offset);

    // At the paragraph's last position there is no word to the right, so the search moves to the
    // next paragraph inside the body. In the body's last paragraph nothing is deleted and no
    // feedback is given.
    if (offset == paragraph.getEndOffset() - 1) {
      // The offset is at the end of the paragraph, try to go to first word on next.
      final int nextParaOffset = paragraph.getEndOffset();
      if (nextParaOffset < ElementUtils.getBodyElement(document).getEndOffset()) {
        paragraph = document.getParagraphElement(nextParaOffset);
        // After the decrement below, offset again equals the original caret position, the char
        // that ends the first paragraph, so the removal also takes the paragraph break.
        offset = paragraph.getStartOffset();
        textPane.setSelectionStart(offset);
        textPane.setSelectionEnd(offset);
        // Done, now the offset is at the start of
        // the next paragraph, need to step back one
        // for algorithm below to work.
        offset--;
      } else {
        success = false;
      }
    }

    if (success) {
      if (wordBoundary.isSupported()) {
        final int wordEnd = wordBoundary.findBoundary(textPane, paragraph, offset);
        try {
          final boolean didRemove = textPane.getModifier().remove(offset, wordEnd);
          // If the modifier removed nothing, the caret jumps to the word end instead.
          final int newOffset = didRemove ? offset : wordEnd;
          textPane.setCaretPosition(newOffset);
        } catch (BadLocationException ex) {
          LOG.debug("Could not remove previous word from HTMLPane.", ex);
        }
      } else {
        LOG.debug("Cannot delete previous word.");
      }
    }
  }
}
