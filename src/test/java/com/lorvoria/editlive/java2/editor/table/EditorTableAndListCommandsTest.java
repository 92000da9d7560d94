package com.lorvoria.editlive.java2.editor.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.EditorWindow;

import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

/**
 * Table and list commands reached from the editor's menus, as a user would: the caret is put in
 * the text and the menu item is chosen.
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
        assertEquals(body, 3, count(body, "<td"));

        caretAt("first item");
        window.click(window.menuItem("Numbered List"));
        body = window.body();
        assertTrue(body, body.contains("<ol>"));
        assertTrue(body, body.indexOf("first item") > body.indexOf("<ol>"));
        assertTrue(body, body.contains("second item"));
    }

    private void caretAt(final String text) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JEditorPane p = window.pane();
                assertNotNull("design pane", p);
                try {
                    String t = p.getDocument().getText(0, p.getDocument().getLength());
                    p.setCaretPosition(t.indexOf(text) + 2);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
    }

    private static int count(String s, String part) {
        int n = 0;
        for (int i = s.indexOf(part); i >= 0; i = s.indexOf(part, i + 1)) {
            n++;
        }
        return n;
    }
}
