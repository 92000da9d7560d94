package com.lorvoria.editlive.java2.editor.editorActions;

import static org.junit.Assert.assertEquals;

import java.awt.event.ActionEvent;

import javax.swing.JTextPane;

import org.junit.Test;

/**
 * Selecting the word at the caret (double click, spelling and thesaurus replacements): the word's
 * start becomes the anchor and its end the caret, wherever in the word the caret was.
 */
public class SelectWordActionTest {

    private static String selectWordAt(String text, int caret) {
        JTextPane pane = new JTextPane();
        pane.setText(text);
        pane.setCaretPosition(caret);
        new SelectWordAction().actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, "select-word"));
        return pane.getSelectedText();
    }

    @Test
    public void selectsTheWholeWordAroundTheCaret() {
        assertEquals("brave", selectWordAt("hello brave world", 8));
        assertEquals("brave", selectWordAt("hello brave world", 6));
        assertEquals("world", selectWordAt("hello brave world", 17));
        assertEquals("hello", selectWordAt("hello brave world", 0));
    }

    @Test
    public void endOfWordStopsAtTheParagraphEnd() throws Exception {
        JTextPane pane = new JTextPane();
        pane.setText("one two\nthree");
        assertEquals(7, EndWordAction.getWordEnd(pane, 5));
        assertEquals(7, EndWordAction.getWordEnd(pane, 7));
        assertEquals(13, EndWordAction.getWordEnd(pane, 8));
    }
}
