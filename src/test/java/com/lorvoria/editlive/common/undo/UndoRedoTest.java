/*
 * Drives the Edit menu of an editor window and checks its undo history. One test bolds a selected
 * word, then undoes and redoes it. The other pastes over a selection, marks a table cell through
 * the caret, deletes it with a Delete key event, and checks that Undo restores only the table.
 * Menu clicks go through the EditorWindow rule, while selection, caret changes and event dispatch
 * run on the Swing event thread through invokeAndWait.
 */
package com.lorvoria.editlive.common.undo;

import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.EditorWindow;
import com.lorvoria.editlive.java2.editor.caret.ECaret;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.SwingUtilities;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.html.HTMLDocument;

import org.junit.Rule;
import org.junit.Test;

/**
 * Undo and Redo from the Edit menu, after a formatting command, and Undo of a table deleted with
 * the Delete key after a paste over selected text.
 */
public class UndoRedoTest {

    /**
     * JUnit makes a new test instance, and so a new rule on this one-paragraph body, for each test
     * method.
     */
    @Rule
    public final EditorWindow window = new EditorWindow("<html><body><p>Alpha beta gamma</p></body></html>");

    @Test
    public void boldIsUndoneAndRedone() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JTextComponent pane = window.bean.getHTMLPane();
                try {
                    // indexOf on the document's plain text gives the model offset of the word, and
                    // select then spans its four characters.
                    int beta = pane.getDocument().getText(0, pane.getDocument().getLength()).indexOf("beta");
                    pane.select(beta, beta + 4);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        window.click(window.menuItem("Bold"));
        assertTrue(window.body(), window.body().contains("<strong>beta</strong>"));
        window.click(window.menuItem("Undo"));
        assertTrue(window.body(), !window.body().contains("<strong>"));
        window.click(window.menuItem("Redo"));
        assertTrue(window.body(), window.body().contains("<strong>beta</strong>"));
    }

    @Test
    public void aTableDeletedAfterPastingOverASelectionIsUndoneAlone() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The body change and the clipboard contents are set together on the event thread,
                // so the table is in the document before the paste.
                window.bean.setBody("<p>Alpha beta gamma</p><table><tr><td>cell</td></tr></table>");
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("Omega"), null);
            }
        });
        select("Alpha");
        // Paste replaces the selected Alpha with the clipboard's Omega, which puts a paste edit in
        // the history before the deletion.
        window.click(window.menuItem("Paste"));
        assertTrue(window.body(), window.body().contains("Omega beta gamma"));
        select("cell");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JTextComponent pane = window.bean.getHTMLPane();
                // The caret sits at the end of the selected word inside the cell. The parent of
                // its paragraph element is taken as the cell and becomes the caret's single
                // selected cell.
                Element cell = ((HTMLDocument) pane.getDocument()).getParagraphElement(pane.getCaretPosition()).getParentElement();
                ((ECaret) pane.getCaret()).setSelectedCells(new ArrayList<Element>(Collections.singleton(cell)));
                // Focus is requested before the key is sent, and the sleep after it gives the
                // focus change time to land.
                pane.requestFocus();
            }
        });
        Thread.sleep(300);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JTextComponent pane = window.bean.getHTMLPane();
                // A bare KEY_PRESSED for VK_DELETE, with no modifiers and an undefined key char,
                // is dispatched straight to the pane.
                pane.dispatchEvent(new KeyEvent(pane, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                    KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
            }
        });
        assertTrue(window.body(), !window.body().contains("cell"));
        // Undo brings back the table alone, not the text from before the paste
        window.click(window.menuItem("Undo"));
        assertTrue(window.body(), window.body().contains("Omega beta gamma") && window.body().contains("cell"));
    }

    /**
     * Selects the first occurrence of word in the document's plain text on the event thread. Any
     * exception there is rethrown as an AssertionError, so the test fails.
     */
    private void select(final String word) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JTextComponent pane = window.bean.getHTMLPane();
                try {
                    int start = pane.getDocument().getText(0, pane.getDocument().getLength()).indexOf(word);
                    pane.select(start, start + word.length());
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
    }
}
