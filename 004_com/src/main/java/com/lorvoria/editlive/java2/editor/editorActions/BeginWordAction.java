package com.lorvoria.editlive.java2.editor.editorActions;

import java.text.BreakIterator;

import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Utilities;

/**
 * Moves the caret to the start of the word at or before the caret in the
 * same paragraph. If there is no such word, the caret is placed at the
 * beginning of the paragraph.
 */
public class BeginWordAction
        extends UpdateCaretActionBase {
    private static final long serialVersionUID = -315662297392403595L;

    /**
     * Create this action with the appropriate identifier.
     *
     * @param isSelection
     *         Whether selecting text should occur.
     */
    public BeginWordAction(final boolean isSelection) {
        super("caret-begin-word", isSelection);
    }

    /**
     * A null paragraph or an invalid offset reaches the catch below, so the user gets error
     * feedback instead of a caret move.
     */
    protected void performAction(final Object target) {
        // Only apply to JTextComponents.
        if (target instanceof JTextComponent) {
            // Cast to JTextComponent.
            final JTextComponent component = (JTextComponent) target;
            try {
                // Update document position.
                updateComponentsCaretPosition(component, getWordStartInstanceVersion(component,
                        component.getCaretPosition()));
            } catch (BadLocationException bl) {
                // Provide error feedback.
                UIManager.getLookAndFeel().provideErrorFeedback(component);
            }
        }
    }

    /**
     * Override this method to change the functionality of this action
     * but preserve this base class.
     *
     * @param offs
     *         Current offset position.
     * @return The offset for the start of the word.
     * @throws BadLocationException If the positional offsets were incorrect.
     */
    public int getWordStartInstanceVersion(JTextComponent component, int offs) throws BadLocationException {
        // Subclasses override this to change how the word start is found while keeping the caret
        // update in performAction.
        return getWordStart(component, offs);
    }

    /**
     * Determines the start of the word at or before the given offset.
     *
     * @param c
     *         Component containing the relevent document to navigate through.
     * @param offs
     *         The offset to start searching backwards within the document from.
     * @return The offset for the start of the word relative to the current position.
     * @throws BadLocationException If the currently provided offset was invalid.
     */
    public static int getWordStart(final JTextComponent c, int offs) throws BadLocationException {
        // Grab the underlying document.
        Document doc = c.getDocument();
        // Line start offset.
        int lineStart;
        // Line end offset.
        int lineEnd;

        Element line = Utilities.getParagraphElement(c, offs);
        // The BadLocationException here makes performAction give error feedback.
        if (line == null) {
            throw new BadLocationException("No word at " + offs, offs);
        }
        // Obtain start of line.
        lineStart = line.getStartOffset();
        // The last paragraph ends one past the document length because of the trailing newline, so
        // its end is clamped to keep getText in range.
        lineEnd = Math.min(line.getEndOffset(), doc.getLength());
        String s = doc.getText(lineStart, lineEnd - lineStart);
        // If the paragraph has no text, the offset is returned unchanged apart from the final
        // clamp.
        if (s != null && s.length() > 0) {
            // The appended space gives a boundary after the last word and a valid index for a
            // caret at the end of the line.
            s += " ";
            BreakIterator words = BreakIterator.getWordInstance(c.getLocale());
            words.setText(s);
            int wordPosition = offs - lineStart;
            if (wordPosition >= s.length()) {
                wordPosition = s.length() - 1;
            } else if (wordPosition > 0 && wordPosition < s.length() - 1) {
                // If at the start of a word, stay on that word.
                if (s.charAt(wordPosition - 1) == ' ' && s.charAt(wordPosition) != ' ') {
                    wordPosition++;
                }
            }
            int precedingPos = words.preceding(wordPosition);

            if (precedingPos == s.length() - 1) {
                // keep the old offset.
            } else if (precedingPos == -1) {
                // we could not find a preceding word. Choose the beginning
                // position for the line.
                offs = lineStart;
            } else {
                offs = lineStart + precedingPos;
            }


        }
        // The result never passes the document length, even when the caller's offset did.
        return Math.min(offs, doc.getLength());
    }


}
