package com.lorvoria.editlive.java2.editor.actionhandler.actions;

import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.ui.pane.EditorPane;

import java.awt.event.ActionEvent;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyledDocument;

/**
 * This action (being hooked to shortlisted synonyms in the thesaurus menu) replaces the
 * word currently under {@link SynonymReplaceAction#offset}, which is {@link SynonymReplaceAction#replacedLength} chars
 * wide, with {@link ActionEvent#getActionCommand()} that we're now inserting instead.
 */
public final class SynonymReplaceAction extends LorvoriaAction {
    private final JTextComponent textComponent;
    private final int replacedLength;
    private final int offset;

    public SynonymReplaceAction(
            final JTextComponent textComponent,
            final String synonymWord,
            final int offset,
            final int replacedLength
    ) {
        super(synonymWord);
        this.textComponent = textComponent;
        this.offset = offset;
        this.replacedLength = replacedLength;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        // Attributes are read at offset before anything changes, so the synonym takes the
        // formatting of the replaced word. For a document that is not styled, attrs stays null.
        AttributeSet attrs = null;
        if (textComponent.getDocument() instanceof StyledDocument) {
            final StyledDocument doc = (StyledDocument) textComponent.getDocument();
            final Element elem = doc.getCharacterElement(offset);
            attrs = elem.getAttributes();
        }

        try {
            if (textComponent instanceof EditorPane) {
                // do the replacement silently
                final DocumentModifier docModifier = ((EditorPane) textComponent).getDocumentModifier();
                // Inserting after the old word and then removing it keeps the synonym starting at
                // offset. For offset 10 and length 4: insert at 14, then remove 10..14. Here
                // remove is given an end position, while Document.remove below takes a length.
                docModifier.insertString(offset + replacedLength, attrs, e.getActionCommand());
                docModifier.remove(offset, offset + replacedLength);
            } else {
                textComponent.getDocument().insertString(offset + replacedLength, e.getActionCommand(), attrs);
                textComponent.getDocument().remove(offset, replacedLength);
            }

            // The caret moves only when nothing is selected. A synonym of length 5 at offset 10
            // leaves the caret at 15.
            if (textComponent.getSelectionStart() == textComponent.getSelectionEnd()) {
                // no selection, move the cursor to the end of the inserted text
                textComponent.setCaretPosition(offset + e.getActionCommand().length());
            }
        } catch (final BadLocationException e1) {
            // the word is no longer where it was, leave the document unchanged
        }
    }
}
