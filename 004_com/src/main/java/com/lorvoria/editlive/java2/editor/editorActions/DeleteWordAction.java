/*
 * Deletes backward from the selection start to the start of the previous word within the same
 * paragraph. The word boundary comes from a private Swing Utilities method reached through
 * reflection. When the caret sits at a paragraph start, the selection first moves to the end of
 * the previous paragraph, unless that would go before the body start. actionPerformed sets the
 * paragraph and selectionEnd fields, and the helper methods then read and update them, so they
 * must run in that order within one invocation.
 */
package com.lorvoria.editlive.java2.editor.editorActions;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.HTMLPane;

import java.awt.event.ActionEvent;
import java.lang.reflect.Method;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;
import javax.swing.text.Utilities;

/**
 * This class is a text action that deletes the previous word relative to the
 * caret. If the caret is at the start of a paragraph, it is first moved to
 * the end of the previous paragraph.
 */
public class DeleteWordAction extends TextAction {
    private static final Log log = LogFactory.getLog(DeleteWordAction.class);
    /**
     * Null when the reflective lookup failed; removePreviousWord then deletes nothing.
     */
    static final Method getPrevWordInParagraph;
    private final HTMLPane htmlPane;
    /**
     * Per-invocation state, reset by each actionPerformed and updated by moveBackOneParagraph.
     */
    Element paragraph;
    int selectionEnd;
    private static final long serialVersionUID = -3766548227773725870L;

    static {
        Method getPrevWordInParagraph_ = null;
        try {
            // The method is private and static, so it is fetched by name and parameter types and
            // made accessible. Any failure is only logged at debug level.
            getPrevWordInParagraph_ = Utilities.class.getDeclaredMethod("getPrevWordInParagraph", new Class[]{JTextComponent.class, Element.class, int.class});
            getPrevWordInParagraph_.setAccessible(true);
        } catch (Exception e) {
            log.debug("Could not access getPrevWordInParagraph.", e);
        }
        getPrevWordInParagraph = getPrevWordInParagraph_;
    }

    /**
     * Constructor.
     *
     * @param name
     *         The action name.
     */
    public DeleteWordAction(final String name, HTMLPane htmlPane) {
        super(name);
        this.htmlPane = htmlPane;
    }

    public void actionPerformed(final ActionEvent e) {
        LorvoriaHTMLDocument document = htmlPane.getLorvoriaDocument();
        // The selection start becomes the end of the range to delete, so any text after it in the
        // selection is left in place.
        selectionEnd = htmlPane.getSelectionStart();
        paragraph = document.getParagraphElement(selectionEnd);
        boolean previousTextExists = determineIfPreviousTextExistsAndMoveIfNecessary(document);
        if (previousTextExists) {
            removePreviousWord();
        }
    }

    void removePreviousWord() {
        // Uses the private getPrevWordInParagraph via reflection to determine how much can be deleted, then deletes that.
        if (getPrevWordInParagraph != null) {
            int selectionStart = getBeginningOfPreviousWord();
            try {
                htmlPane.getDocumentModifier().remove(selectionStart, selectionEnd);
                htmlPane.setCaretPosition(selectionStart);
            } catch (BadLocationException e) {
                log.debug("Could not remove previous word from HTMLPane.", e);
            }
        } else {
            log.debug("Cannot delete previous word.");
        }


    }

    int getBeginningOfPreviousWord() {
        try {
            // The search starts one character before the end and is invoked with a null receiver
            // because the method is static. A result of -1, meaning no earlier word, falls back to
            // the paragraph start.
            int selectionStart = (Integer) getPrevWordInParagraph.invoke(null, new Object[]{htmlPane, paragraph, Integer.valueOf(selectionEnd - 1)});
            if (selectionStart == -1) {
                selectionStart = paragraph.getStartOffset();
            }
            return selectionStart;
        } catch (Exception e) {
            log.debug("Could not invoke getPrevWordInParagraph.", e);
            //If this didn't work, then abort this delete.
            return selectionEnd; //No deleting!
        }
    }

    boolean determineIfPreviousTextExistsAndMoveIfNecessary(LorvoriaHTMLDocument document) {
        boolean previousTextExists = true;

        if (selectionEnd == paragraph.getStartOffset()) {
            // Move up a paragraph.
            int previousParagraphPos = paragraph.getStartOffset() - 1;
            int bodyElementPos = ElementUtils.getBodyElement(document).getStartOffset();
            if (previousParagraphPos >= bodyElementPos) {
                moveBackOneParagraph(document, previousParagraphPos);
            } else {
                // Can't go back any further.
                previousTextExists = false;

            }
        }
        return previousTextExists;
    }

    void moveBackOneParagraph(LorvoriaHTMLDocument document, int previousParagraphPos) {
        paragraph = document.getParagraphElement(previousParagraphPos);
        // The deletion end becomes the previous paragraph's end offset, so the word search then
        // runs inside that paragraph.
        selectionEnd = paragraph.getEndOffset();
        htmlPane.setSelectionStart(selectionEnd);
        htmlPane.setSelectionEnd(selectionEnd);
    }


}
