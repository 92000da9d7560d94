/*
 * Deletes text from the caret forward to the end of the next word in a Swing HTML pane. It uses a
 * next-word locator obtained through reflection. actionPerformed stores the selection end and its
 * paragraph in the shared fields. determineIfTextExistsAndMoveIfNecessary may shift both fields
 * into the following paragraph, or report that nothing follows. removeWord then reads the fields,
 * so that order is required on each invocation.
 */
package com.lorvoria.editlive.java2.editor.editorActions;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.reflection.ReflectionFactory;
import com.lorvoria.reflection.methods.UtilitiesWordMethod;

import java.awt.event.ActionEvent;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.TextAction;

public class DeleteNextWordAction extends TextAction {

    private static final Log log = LogFactory.getLog(DeleteNextWordAction.class);

    private final HTMLPane htmlPane;
    private final UtilitiesWordMethod nextWord = ReflectionFactory.utilties_getNextWord();

    /**
     * Start of the range to delete. It is rewritten on every action and read later by removeWord.
     */
    int selectionStart;

    /**
     * Paragraph containing selectionStart. It is passed to the word locator as context.
     */
    Element paragraph;

    private static final long serialVersionUID = 3870496675660283873L;

    public DeleteNextWordAction(String name, HTMLPane htmlPane) {
        super(name);
        this.htmlPane = htmlPane;
    }

    public void actionPerformed(ActionEvent event) {
        LorvoriaHTMLDocument document = htmlPane.getLorvoriaDocument();
        selectionStart = htmlPane.getSelectionEnd();
        paragraph = document.getParagraphElement(selectionStart);
        boolean previousTextExists = determineIfTextExistsAndMoveIfNecessary(document);
        if (previousTextExists) {
            removeWord();
        }
    }

    void removeWord() {
        if (nextWord.isReady()) {
            int selectionEnd = nextWord.invoke(htmlPane, paragraph, selectionStart);
            try {
                boolean docChanged = htmlPane.getDocumentModifier().remove(selectionStart, selectionEnd);
                // If the modifier reports a change, the caret stays where the deleted range began;
                // otherwise it jumps past the word.
                int newPos = (docChanged) ? selectionStart : selectionEnd;
                htmlPane.setCaretPosition(newPos);
            } catch (BadLocationException ble) {
                log.debug("Could not remove previous word from HTMLPane.", ble);
            }
        } else {
            // When the reflected method is unavailable, the keystroke only logs and leaves the
            // document untouched.
            log.debug("Cannot delete previous word.");
        }
    }

    boolean determineIfTextExistsAndMoveIfNecessary(LorvoriaHTMLDocument document) {
        if (selectionAtEndOfParagraph()) {
            int nextParagraphPos = paragraph.getEndOffset();
            int bodyElementEnd = ElementUtils.getBodyElement(document).getEndOffset();
            // A next paragraph starting at or past the body's end means there is no text left to
            // delete.
            if (nextParagraphPos >= bodyElementEnd) {
                return false;
            }
            moveForwardOneParagraph(document, nextParagraphPos);
        }
        return true;
    }

    private boolean selectionAtEndOfParagraph() {
        // A paragraph's end offset is one past its trailing break, so end-1 is the position just
        // before that break. Example: a paragraph spanning 10..20 with the caret at 19 counts as
        // the end.
        return selectionStart == paragraph.getEndOffset()-1;
    }

    void moveForwardOneParagraph(LorvoriaHTMLDocument document, int nextParagraphPos) {
        paragraph = document.getParagraphElement(nextParagraphPos);
        selectionStart = paragraph.getStartOffset();
        htmlPane.setSelectionStart(selectionStart);
        htmlPane.setSelectionEnd(selectionStart);
        // The caret sits at the new paragraph's start, but the range begins one earlier, on the
        // previous paragraph's break. Example: a new start of 21 gives a caret at 21 and
        // selectionStart 20.
        selectionStart--;
    }
}
