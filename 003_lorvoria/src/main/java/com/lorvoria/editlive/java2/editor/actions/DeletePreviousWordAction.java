/*
 * Works from the selection start: a WordStartFinder finds the start of the word before it, the
 * modifier removes that range, and the caret moves to the found start. The paragraph and offset
 * fields are scratch state for one call and are overwritten each time.
 */
package com.lorvoria.editlive.java2.editor.actions;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.words.api.WordBoundary;
import com.lorvoria.words.impl.finder.WordStartFinder;

import java.awt.event.ActionEvent;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.TextAction;

/**
 * <p>Deletes the previous word, moving into the previous paragraph
 * when the caret is at the start of a paragraph.</p>
 */
public class DeletePreviousWordAction extends TextAction {

  private static final Log LOG = LogFactory.getLog(DeletePreviousWordAction.class);

  private final EditorPane textPane;
  private Element paragraph;
  private int offset;
  private final WordBoundary wordBoundary = new WordStartFinder();

  public DeletePreviousWordAction(final String name, final EditorPane textPane) {
    super(name);
    this.textPane = textPane;
  }

  public void actionPerformed(final ActionEvent event) {
    boolean success = true;

    final EditorDocument document = textPane.getEditorDocument();
    // Selected text after the selection start is not deleted; only the word before it is.
    offset = textPane.getSelectionStart();

    paragraph = document.getParagraphElement(offset);

    if (offset == paragraph.getStartOffset()) {
      //offset is at the start of the paragraph, try to go
      //to end of the previous paragraph.
      final int prevParaOffset = paragraph.getStartOffset() - 1;
      // Before the body start there is no previous paragraph, so nothing is deleted.
      if (prevParaOffset < ElementUtils.getBodyElement(document).getStartOffset()) {
        success = false;
      } else {
        paragraph = document.getParagraphElement(prevParaOffset);
        // The previous paragraph's end offset equals the original caret offset, so no step back is
        // needed. The word search now runs in the previous paragraph, and the removal range
        // includes that paragraph's closing break.
        offset = paragraph.getEndOffset();
        textPane.setSelectionStart(offset);
        textPane.setSelectionEnd(offset);
      }
    }

    if (success) {
      if (wordBoundary.isSupported()) {
        final int wordStart = wordBoundary.findBoundary(textPane, paragraph, offset);
        try {
          // The caret goes to wordStart whatever the modifier reports.
          textPane.getModifier().remove(wordStart, offset);
          textPane.setCaretPosition(wordStart);
        } catch (BadLocationException ex) {
          LOG.debug("Could not remove previous word from HTMLPane.", ex);
        }
      } else {
        LOG.debug("Cannot delete previous word.");
      }
    }
  }
}
