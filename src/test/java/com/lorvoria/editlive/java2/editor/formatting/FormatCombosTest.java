/*
 * The tests drive the format toolbar of the sample configuration. One reads the entry names of
 * every populating combo box on the editor frame, then chooses entries in the Size and Style lists
 * and checks the written body. The other sets a body with a doubly decorated span and asks the
 * strike and underline helpers about the caret. The combo boxes are used in the order all returns
 * them: 0 for Style, 1 for Font and 2 for Size. choose selects an entry on the event thread and
 * then pauses, so its format is in the document before the body is read.
 */
package com.lorvoria.editlive.java2.editor.formatting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.EditorWindow;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.ui.toolbar.combobox.PopulatingComboBox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import org.junit.Rule;
import org.junit.Test;

/**
 * The format toolbar's Style, Font and Size lists of the sample configuration: they offer the configured
 * entries under their names, and choosing one formats the text at the cursor. The toolbar's underline
 * and strike states read the text at the cursor.
 */
public class FormatCombosTest {

    @Rule
    public final EditorWindow window = new EditorWindow("<html><body><p>Alpha beta</p></body></html>");

    @Test
    public void combosOfferTheConfiguredEntriesByName() throws Exception {
        // Looking up a menu item makes the test wait until the menus and toolbars have been built;
        // the item itself is not used.
        window.menuItem("Bold");
        final List<PopulatingComboBox> combos = new ArrayList<PopulatingComboBox>();
        final List<List<String>> names = new ArrayList<List<String>>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JTextComponent pane = window.bean.getHTMLPane();
                pane.requestFocus();
                // A range inside the paragraph is selected so that the chosen formats have text to
                // apply to.
                pane.select(2, 7);
            }
        });
        // The pause lets the toolbar react to the new selection before the lists are read.
        Thread.sleep(500);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (PopulatingComboBox combo : EditorWindow.all(window.frame, PopulatingComboBox.class)) {
                    combos.add(combo);
                    // updateItems fills in each list before it is read; every entry is an Action
                    // whose NAME value is the label shown in the list.
                    combo.updateItems();
                    List<String> l = new ArrayList<String>();
                    for (int i = 0; i < combo.getModel().getSize(); i++) {
                        l.add(String.valueOf(((Action) combo.getModel().getElementAt(i)).getValue(Action.NAME)));
                    }
                    names.add(l);
                }
            }
        });
        // There must be exactly three such combo boxes, and the checks that follow assume they
        // come in the order Style, Font, Size.
        assertEquals(3, names.size());
        assertTrue(names.get(0).toString(), names.get(0).containsAll(Arrays.asList("Normal", "Heading 1", "Preformatted")));
        assertTrue(names.get(1).toString(), names.get(1).containsAll(Arrays.asList("Arial", "Verdana")));
        assertTrue(names.get(2).toString(), names.get(2).containsAll(Arrays.asList("10pt", "24pt")));

        choose(combos.get(2), "24pt");
        choose(combos.get(0), "Heading 1");
        String body = window.body();
        // The size is expected back as an inline font-size style, and the style as an h1 element.
        assertTrue(body, body.contains("<h1>") && body.contains("font-size: 24pt"));
    }

    @Test
    public void textBothUnderlinedAndStruckThroughShowsBoth() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                window.bean.setBody("<p>a <span style=\"text-decoration: underline line-through\">both</span></p>");
                HTMLPane pane = (HTMLPane) window.bean.getHTMLPane();
                try {
                    // Two characters into "both" is inside the span, so both helpers read a
                    // text-decoration that holds two values at once.
                    pane.setCaretPosition(pane.getDocument().getText(0, pane.getDocument().getLength()).indexOf("both") + 2);
                } catch (BadLocationException e) {
                    throw new AssertionError(e);
                }
                assertTrue(StrikeUtils.isStrike(pane) && UnderlineUtils.isUnderline(pane));
            }
        });
    }

    /** Chooses the entry with the name, as a click in the open list does. */
    private void choose(final PopulatingComboBox combo, final String name) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (int i = 0; i < combo.getModel().getSize(); i++) {
                    Object item = combo.getModel().getElementAt(i);
                    if (name.equals(((Action) item).getValue(Action.NAME))) {
                        combo.setSelectedItem(item);
                        return;
                    }
                }
                // Reached only when no entry has the name, because the loop returns right after
                // the first match.
                throw new AssertionError("no entry " + name);
            }
        });
        // The pause after selecting gives the format time to reach the document before the caller
        // reads the body.
        Thread.sleep(300);
    }
}
