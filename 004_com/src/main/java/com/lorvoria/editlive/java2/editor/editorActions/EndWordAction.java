package com.lorvoria.editlive.java2.editor.editorActions;

import java.text.BreakIterator;

import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Utilities;

/**
 * Moves the caret to the end of the word at or after the caret in the
 * same paragraph. If there is no such word, the caret is placed at the
 * end of the paragraph.
 */
public class EndWordAction
        extends UpdateCaretActionBase {
    private static final long serialVersionUID = 2207815536186539153L;

    /**
     * Create this action with the appropriate identifier.
     *
     * @param isSelection
     *         Whether selecting text should occur.
     */
    public EndWordAction(final boolean isSelection) {
        super("caret-end-word", isSelection);
    }

    protected void performAction(final Object target) {
        if (target instanceof JTextComponent) {
            final JTextComponent component = (JTextComponent) target;
            try {
                updateComponentsCaretPosition(component, getWordEnd(component, component.getCaretPosition()));
            } catch (BadLocationException bl) {
                UIManager.getLookAndFeel().provideErrorFeedback(component);
            }
        }
    }

    /**
     * Determines the end of the word at or after the given offset.
     *
     * @param c
     *         Component containing the relevent document to navigate through.
     * @param offs
     *         The offset to start searching forwards within the document from.
     * @return The offset for the end of the word.
     * @throws BadLocationException If the currently provided offset was invalid.
     */
    public static int getWordEnd(final JTextComponent c, int offs) throws BadLocationException {
        Document doc = c.getDocument();
        Element line = Utilities.getParagraphElement(c, offs);
        if (line == null) {
            throw new BadLocationException("No word at " + offs, offs);
        }
        int lineStart = line.getStartOffset();
        // The last paragraph ends one past the document length because of the trailing newline.
        int lineEnd = Math.min(line.getEndOffset(), doc.getLength());
        String s = doc.getText(lineStart, lineEnd - lineStart);
        if (s != null && s.length() > 0) {
            BreakIterator words = BreakIterator.getWordInstance(c.getLocale());
            words.setText(s);
            int wordPosition = Math.max(0, Math.min(offs - lineStart, s.length()));
            // Skip the spaces before the next word, so the caret goes to that word's end.
            while (wordPosition < s.length() && Character.isWhitespace(s.charAt(wordPosition))) {
                wordPosition++;
            }
            // The paragraph's own newline is not part of its last word.
            int textLength = s.endsWith("\n") ? s.length() - 1 : s.length();
            int followingPos = wordPosition < textLength ? words.following(wordPosition) : BreakIterator.DONE;
            offs = lineStart + (followingPos == BreakIterator.DONE ? textLength : Math.min(followingPos, textLength));
        }
        return Math.min(offs, doc.getLength());
    }
}
