/*
 * Deletes text from the caret back to the start of the previous word in a Swing HTML pane. It uses
 * a reflectively obtained previous-word locator. actionPerformed records the selection start and
 * its paragraph in fields. determineIfTextExistsAndMoveIfNecessary may move both to the preceding
 * paragraph, or stop at the top of the body. removeWord then computes the word start and removes
 * up to selectionEnd.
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

public class DeletePrevWordAction extends TextAction {

    private static final Log log = LogFactory.getLog(DeletePrevWordAction.class);

    private final HTMLPane htmlPane;
    private final UtilitiesWordMethod prevWord = ReflectionFactory.utilties_getPrevWord();

    /**
     * End of the range to delete. It is set on each action and may be moved by
     * moveBackOneParagraph before removeWord reads it.
     */
    int selectionEnd;

    Element paragraph;

    private static final long serialVersionUID = -3766548227773725870L;

    public DeletePrevWordAction(String name, HTMLPane htmlPane) {
        super(name);
        this.htmlPane = htmlPane;
    }

    public void actionPerformed(ActionEvent event) {
        LorvoriaHTMLDocument document = htmlPane.getLorvoriaDocument();
        selectionEnd = htmlPane.getSelectionStart();
        paragraph = document.getParagraphElement(selectionEnd);
        boolean previousTextExists = determineIfTextExistsAndMoveIfNecessary(document);
        if (previousTextExists) {
            removeWord();
        }
    }

    void removeWord() {
        if (prevWord.isReady()) {
            // The locator returns where the word before selectionEnd begins within paragraph.
            int selectionStart = prevWord.invoke(htmlPane, paragraph, selectionEnd);
            try {
                htmlPane.getDocumentModifier().remove(selectionStart, selectionEnd);
                // Unlike the forward action, the caret always goes to the word start, whatever the
                // removal reports.
                htmlPane.setCaretPosition(selectionStart);
            } catch (BadLocationException ble) {
                log.debug("Could not remove previous word from HTMLPane.", ble);
            }
        } else {
            log.debug("Cannot delete previous word.");
        }
    }

    boolean determineIfTextExistsAndMoveIfNecessary(LorvoriaHTMLDocument document) {
        if (selectionEnd == paragraph.getStartOffset()) {
            // start-1 is the last position of the preceding paragraph. If that is before the
            // body's start, the caret is already at the top of the text.
            int previousParagraphPos = paragraph.getStartOffset()-1;
            int bodyElementPos = ElementUtils.getBodyElement(document).getStartOffset();
            if (previousParagraphPos < bodyElementPos) {
                return false;
            }
            moveBackOneParagraph(document, previousParagraphPos);
        }
        return true;
    }

    void moveBackOneParagraph(LorvoriaHTMLDocument document, int previousParagraphPos) {
        paragraph = document.getParagraphElement(previousParagraphPos);
        // Example: with a previous paragraph of 0..10 and the caret at 10, previousParagraphPos is
        // 9. paragraph becomes 0..10 and selectionEnd stays 10, so the deletion includes the break
        // at 9.
        selectionEnd = paragraph.getEndOffset();
        htmlPane.setSelectionStart(selectionEnd);
        htmlPane.setSelectionEnd(selectionEnd);
    }
}
