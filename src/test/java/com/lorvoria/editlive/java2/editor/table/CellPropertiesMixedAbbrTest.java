/*
 * Selects from inside the first cell to inside the second, opens Cell Properties from the menu,
 * presses OK without changes and checks that each abbr value survives, so neither overwrites the
 * other.
 */
package com.lorvoria.editlive.java2.editor.table;

import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.EditorWindow;

import java.awt.Window;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

/**
 * The cell properties dialog over two cells whose abbreviations differ, confirmed as it opens.
 */
public class CellPropertiesMixedAbbrTest {

    @Rule
    public final EditorWindow window = new EditorWindow("<html><body><table border=\"1\"><tr>"
            + "<td abbr=\"first\">cell one</td><td abbr=\"second\">cell two</td></tr></table></body></html>");

    @Test
    public void okKeepsEachCellsOwnAbbr() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JEditorPane p = window.pane();
                try {
                    String t = p.getDocument().getText(0, p.getDocument().getLength());
                    // +2 puts the caret two characters into the first cell's text;
                    // moveCaretPosition then extends the selection from there to two characters
                    // into the second cell.
                    p.setCaretPosition(t.indexOf("cell one") + 2);
                    p.moveCaretPosition(t.indexOf("cell two") + 2);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        window.clickLater(window.menuItem("Cell Properties..."));
        Window dialog = EditorWindow.waitForDialog("the cell properties dialog opens");
        EditorWindow.press(dialog, "OK");
        // A fixed half-second wait lets the dialog's changes land before the body is read.
        Thread.sleep(500);
        String body = window.body();
        assertTrue(body, body.contains("abbr=\"first\"") && body.contains("abbr=\"second\""));
    }
}
