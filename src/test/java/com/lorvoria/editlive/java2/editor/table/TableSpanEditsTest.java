/*
 * Loads five bordered tables, one per case, and calls TableAction directly on the HTMLPane with
 * the caret in a cell's text. edit places the caret and runs the call in one invokeAndWait, table
 * cuts the serialized body down to the table holding a text, and count tallies tag openings, so
 * each assertion sees only the table it changed.
 */
package com.lorvoria.editlive.java2.editor.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.EditorWindow;
import com.lorvoria.editlive.java2.editor.HTMLPane;

import java.util.Collections;

import javax.swing.SwingUtilities;
import javax.swing.text.Document;

import org.junit.Rule;
import org.junit.Test;

/**
 * Table edits on cells that span rows or columns, or hold a list: the table stays whole.
 */
public class TableSpanEditsTest {

    @Rule
    public final EditorWindow window = new EditorWindow("<html><body><table border=\"1\">"
            + "<tr><td>a1</td><td>b1</td><td>c1</td></tr>"
            + "<tr><td colspan=\"2\">ab2</td><td>c2</td></tr>"
            + "</table><table border=\"1\">"
            + "<tr><td colspan=\"2\" rowspan=\"3\">xy</td><td>z1</td></tr>"
            + "<tr><td>z2</td></tr><tr><td>z3</td></tr>"
            + "<tr><td>p</td><td>q</td><td>r</td></tr>"
            + "</table><table border=\"1\">"
            + "<tr><td><ul><li>li1</li></ul></td><td>w1</td></tr>"
            + "</table><table border=\"1\">"
            + "<tr><td height=\"40\" rowspan=\"2\">s1</td><td>t1</td></tr><tr><td>t2</td></tr>"
            + "</table><table border=\"1\">"
            + "<tr><td colspan=\"3\">m1</td></tr>"
            + "<tr><td>n1</td><td>n2</td><td>n3</td></tr><tr><td>o1</td><td>o2</td><td>o3</td></tr>"
            + "</table></body></html>");

    @Test
    public void spanningCellsFollowInsertedColumnsAndDeletedRows() throws Exception {
        edit("b1", new Edit() {
            public void run(HTMLPane pane) {
                // Inserts 2 columns left of b1, inside the span of ab2, so ab2 must widen from
                // colspan 2 to 4 rather than be cut.
                TableAction.insertColumn(pane.getDocumentModifier(), pane, TableAction.LEFT_OF_SELECTION, 2);
            }
        });
        edit("z2", new Edit() {
            public void run(HTMLPane pane) throws Exception {
                // Deletes the row of z2 through the element at the caret; xy spans that row, so
                // its rowspan drops from 3 to 2.
                TableAction.delRow(pane.getDocumentModifier(), Collections.singleton(pane.getLorvoriaDocument().getCharacterElement(pane.getCaretPosition())));
            }
        });
        String body = window.body();
        assertTrue(body, table(body, "b1").contains("colspan=\"4\""));
        assertTrue(body, table(body, "xy").contains("rowspan=\"2\""));
    }

    @Test
    public void cellsHoldingAListOrAHeightSplitIntoRows() throws Exception {
        Edit split = new Edit() {
            public void run(HTMLPane pane) {
                // false splits into rows, where split() passes true for columns; the first
                // argument is null.
                TableAction.splitCell(null, pane.getDocumentModifier(), pane, 2, false);
            }
        };
        edit("li1", split);
        edit("s1", split);
        String body = window.body();
        String list = table(body, "li1");
        assertEquals(body, 2, count(list, "<tr"));
        // li1, w1 and one new cell give 3 td over the 2 rows.
        assertEquals(body, 3, count(list, "<td"));
        // the new cell takes the split cell's column in the row below, before t2
        assertTrue(body, table(body, "s1").matches("(?s).*<tr>\\s*<td[^>]*>\\s*</td>\\s*<td>\\s*t2.*"));
    }

    @Test
    public void cellsSplitIntoColumnsKeepEveryRowAsWideAsTheTable() throws Exception {
        split("m1");
        split("n1");
        String m = table(window.body(), "m1");
        // m1 keeps 2 of its 3 columns beside the new cell, then grows by the column n1 adds
        assertTrue(m, m.matches("(?s).*<td colspan=\"3\">\\s*m1.*"));
        // o1 lies under n1, so it must span both columns n1's split made, keeping its row 4 wide
        // with o2 and o3.
        assertTrue(m, m.matches("(?s).*<td colspan=\"2\">\\s*o1.*"));
    }

    private void split(String text) throws Exception {
        edit(text, new Edit() {
            public void run(HTMLPane pane) {
                TableAction.splitCell(null, pane.getDocumentModifier(), pane, 2, true);
            }
        });
    }

    private interface Edit {
        void run(HTMLPane pane) throws Exception;
    }

    /** Puts the caret in the text and runs the edit on the Swing thread. */
    private void edit(final String text, final Edit edit) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                HTMLPane p = (HTMLPane) window.pane();
                try {
                    Document d = p.getDocument();
                    // +1 lands the caret after the text's first character, inside its cell.
                    p.setCaretPosition(d.getText(0, d.getLength()).indexOf(text) + 1);
                    edit.run(p);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
    }

    private static String table(String body, String text) {
        int at = body.indexOf(text);
        // Cuts from the last <table before the text up to the next </table>; text absent from the
        // body makes lastIndexOf give -1 and substring throw.
        return body.substring(body.lastIndexOf("<table", at), body.indexOf("</table>", at));
    }

    private static int count(String s, String part) {
        int n = 0;
        // Each search restarts one past the last hit, so every opening is counted once.
        for (int i = s.indexOf(part); i >= 0; i = s.indexOf(part, i + 1)) {
            n++;
        }
        return n;
    }
}
