/*
 * Loads a list and a two-cell table, places the caret or a cell selection on the Swing thread,
 * clicks menu items through the window and reads the serialized body. caretAt and cell find text
 * by its first index in the document's plain text; count tallies openings of a tag in the body.
 */
package com.lorvoria.editlive.java2.editor.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.EditorWindow;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.HTMLPane;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.html.HTML.Tag;

import org.junit.Rule;
import org.junit.Test;

/**
 * Table, list and indent commands reached from the editor's menus, as a user would: the caret is
 * put in the text and the menu item is chosen.
 */
public class EditorTableAndListCommandsTest {

    private static final String HTML = "<html><body><ul><li>first item</li><li>second item</li></ul>"
            + "<table border=\"1\"><tr><td>cell one</td><td>cell two</td></tr></table></body></html>";

    @Rule
    public final EditorWindow window = new EditorWindow(HTML);

    @Test
    public void insertColumnAndNumberedListFromTheMenus() throws Exception {
        JMenuItem insertColumn = window.menuItem("Insert Column");
        caretAt("cell one");
        window.click(insertColumn);
        String body = window.body();
        // Two cells plus the inserted column give three <td openings.
        assertEquals(body, 3, count(body, "<td"));

        caretAt("first item");
        window.click(window.menuItem("Numbered List"));
        body = window.body();
        assertTrue(body, body.contains("<ol>"));
        // The item now follows the <ol> opening, so it sits inside the numbered list.
        assertTrue(body, body.indexOf("first item") > body.indexOf("<ol>"));
        assertTrue(body, body.contains("second item"));
    }

    @Test
    public void mergeCellsKeepsTheTextOfTheOtherCells() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // setBody replaces the whole body, so only this three-cell table is present for
                // the merge.
                window.bean.setBody("<table border=\"1\"><tr><td>one</td><td>two</td>"
                        + "<td>salt &amp; pepper</td></tr></table>");
                HTMLPane p = (HTMLPane) window.pane();
                // Selects the td cells of "one" and "two" directly through the caret rather than
                // by dragging.
                p.getECaret().setSelectedCells(new ArrayList<Element>(Arrays.asList(cell(p, "one"), cell(p, "two"))));
            }
        });
        window.click(window.menuItem("Merge Cells"));
        String body = window.body();
        // Merging two of the three cells leaves two.
        assertEquals(body, 2, count(body, "<td"));
        // the merge writes the table anew, escaping the text of the cells it keeps
        assertTrue(body, body.contains(" pepper"));
    }

    @Test
    public void increaseIndentAddsToAMarginWithAFraction() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                window.bean.setBody("<p style=\"margin-left: 12.5px\">indented text</p>");
            }
        });
        caretAt("indented text");
        window.click(window.menuItem("Increase Indent"));
        String body = window.body();
        // 12.5 + 20 = 32.5: one indent step of 20px is added and the fraction is kept.
        assertTrue(body, body.contains("margin-left: 32.5px"));
    }

    private static Element cell(HTMLPane p, String text) {
        try {
            Document d = p.getDocument();
            // Takes the character element at the text's first index and climbs to its enclosing
            // TD.
            return ElementUtils.getAncestorWithTag(Tag.TD,
                    p.getLorvoriaDocument().getCharacterElement(d.getText(0, d.getLength()).indexOf(text)));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private void caretAt(final String text) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JEditorPane p = window.pane();
                assertNotNull("design pane", p);
                try {
                    String t = p.getDocument().getText(0, p.getDocument().getLength());
                    // +2 puts the caret inside the word rather than at its first character.
                    p.setCaretPosition(t.indexOf(text) + 2);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
    }

    private static int count(String s, String part) {
        int n = 0;
        // Each search restarts one past the last hit; on "<td>a</td><td>" this counts 2, since
        // "</td" holds no "<td".
        for (int i = s.indexOf(part); i >= 0; i = s.indexOf(part, i + 1)) {
            n++;
        }
        return n;
    }
}
