package com.lorvoria.editlive.java2.editor.attributes;

import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.EditorWindow;
import com.lorvoria.editlive.java2.editor.ui.toolbar.combobox.PopulatingComboBox;

import javax.swing.Action;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Rule;
import org.junit.Test;

/**
 * A font size chosen over text in several font tags rewrites each tag from its own attributes.
 */
public class FontTagRunsTest {

    @Rule
    public final EditorWindow window = new EditorWindow("<html><body><p><font color=\"red\" size=\"5\">one</font>"
        + "<font color=\"blue\" face=\"Arial\">two</font></p></body></html>");

    @Test
    public void eachRunKeepsItsOwnFontColour() throws Exception {
        // waits until the editor has made its menus and toolbars
        window.menuItem("Bold");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JTextComponent pane = window.bean.getHTMLPane();
                try {
                    int one = pane.getDocument().getText(0, pane.getDocument().getLength()).indexOf("one");
                    pane.requestFocus();
                    pane.select(one, one + "onetwo".length());
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        Thread.sleep(500);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                PopulatingComboBox size = EditorWindow.all(window.frame, PopulatingComboBox.class).get(2);
                size.updateItems();
                for (int i = 0; i < size.getModel().getSize(); i++) {
                    if ("24pt".equals(((Action) size.getModel().getElementAt(i)).getValue(Action.NAME))) {
                        size.setSelectedItem(size.getModel().getElementAt(i));
                    }
                }
            }
        });
        Thread.sleep(300);
        String body = window.body();
        // the second run's colour is not taken over from the first run's rewritten font tag
        assertTrue(body, body.contains("24pt") && body.contains("blue"));
    }
}
