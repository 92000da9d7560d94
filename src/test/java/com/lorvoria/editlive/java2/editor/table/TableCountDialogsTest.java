/*
 * Builds InsertTableDialog2 with a callback that records its result, types the count, clicks an
 * axis radio found by name, then presses OK or cancels, all in one invokeAndWait. answer asserts
 * the callback ran exactly once in that task and returns its Maybe: a pair of the count and a flag
 * true for columns, or nothing for a count of 1, empty text or Cancel.
 */
package com.lorvoria.editlive.java2.editor.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorvoria.functional.function.Callback;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.h.c.a.Pair;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/**
 * The insert rows/columns dialog: what its OK hands to the table code for the typed count and the
 * chosen axis.
 */
public class TableCountDialogsTest {

    /**
     * Depth-first search of the component tree for the first component with this name; null when
     * none matches.
     */
    private static Component named(Container c, String name) {
        for (Component child : c.getComponents()) {
            if (name.equals(child.getName())) {
                return child;
            }
            if (child instanceof Container) {
                Component found = named((Container) child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Types the count, picks the axis and presses OK (or closes with Cancel when ok is false).
     */
    private static Maybe<Pair<Integer, Boolean>> answer(final String count, final String axisRadio, final boolean ok) throws Exception {
        // A final list lets the anonymous callback record results, and its size shows how many
        // times it ran.
        final List<Maybe<Pair<Integer, Boolean>>> results = new ArrayList<Maybe<Pair<Integer, Boolean>>>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                InsertTableDialog2 dialog = InsertTableDialog2.create(null, new Callback<Maybe<Pair<Integer, Boolean>>>() {
                    public void perform(Maybe<Pair<Integer, Boolean>> result) {
                        results.add(result);
                    }
                });
                ((JTextComponent) named(dialog.getContentPane(), "txtNumber")).setText(count);
                ((AbstractButton) named(dialog.getContentPane(), axisRadio)).doClick();
                if (ok) {
                    ((AbstractButton) named(dialog.getContentPane(), "btnOk")).doClick();
                } else {
                    // Cancel goes through the dialog's cancel method, which must still call the
                    // callback once, with nothing.
                    dialog.cancel();
                }
            }
        });
        assertEquals("the callback runs exactly once", 1, results.size());
        return results.get(0);
    }

    @Test
    public void okGivesTheCountAndWhetherColumnsWereChosen() throws Exception {
        Maybe<Pair<Integer, Boolean>> columns = answer("3", "radioColumns", true);
        // first is the typed count as an Integer; second is true when radioColumns was clicked and
        // false for radioRows.
        assertEquals(Integer.valueOf(3), columns.get().first);
        assertTrue(columns.get().second);
        Maybe<Pair<Integer, Boolean>> rows = answer("12", "radioRows", true);
        assertEquals(Integer.valueOf(12), rows.get().first);
        assertFalse(rows.get().second);
    }

    @Test
    public void countsBelowTwoEmptyTextAndCancelGiveNothing() throws Exception {
        assertFalse(answer("1", "radioRows", true).isJust());
        assertFalse(answer("", "radioColumns", true).isJust());
        assertFalse(answer("5", "radioColumns", false).isJust());
    }
}
