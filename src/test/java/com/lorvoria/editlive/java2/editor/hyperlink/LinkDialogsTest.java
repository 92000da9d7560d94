/*
 * Drives the editor window through the Insert menu and its dialogs, then reads the body HTML back
 * to check the anchors that result. fillAndConfirm selects a word on the event thread, clicks a
 * menu item, waits for the dialog, fills one named text field and presses OK, so the selection
 * exists before the dialog opens. The second test talks to the bean only through raised events. A
 * listener catches the property map the editor sends out, and the edited map is then raised back.
 */
package com.lorvoria.editlive.java2.editor.hyperlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.EditorWindow;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;

import java.awt.Window;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Rule;
import org.junit.Test;

/**
 * Hyperlinks and bookmarks made with their dialogs from the Insert menu.
 */
public class LinkDialogsTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets its own window around this
     * two-paragraph body.
     */
    @Rule
    public final EditorWindow window = new EditorWindow("<html><body><p>Alpha beta gamma</p><p>Second part</p></body></html>");

    @Test
    public void aHyperlinkAndABookmarkAreMadeFromTheirDialogs() throws Exception {
        fillAndConfirm("beta", "Hyperlink...", "txtAddress", "http://example.org/page");
        fillAndConfirm("Second", "Insert Bookmark", "bookmarkText", "part2");
        // Whitespace runs collapse to one space so the checks don't depend on how the body HTML is
        // indented or wrapped.
        String body = window.body().replaceAll("\\s+", " ");
        assertTrue(body, body.contains("<a href=\"http://example.org/page\">beta</a>"));
        assertTrue(body, body.contains("<a id=\"part2\">Second</a>"));
    }

    @Test
    public void editedTextOfALinkOverSeveralRunsReplacesTheWholeLink() throws Exception {
        // The listener fills this map on the event thread. It is read only after invokeAndWait
        // returns, which orders those writes before the reads.
        final Map<String, Object> properties = new HashMap<String, Object>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                window.bean.setBody("<p>Go <a href=\"u.html\">one <b>two</b> three</a> end</p>");
                window.bean.addEditorEventListener(new EventListener() {
                    public void raiseEvent(TextEvent e) {
                        // Only events with action command 193 are caught: their extra object is
                        // copied into properties and the event is marked handled.
                        if (e.getActionCommand() == 193) {
                            properties.putAll((Map<String, Object>) e.getExtraObject());
                            e.setHandled(true);
                        }
                    }
                });
                JTextComponent pane = window.bean.getHTMLPane();
                try {
                    String text = pane.getDocument().getText(0, pane.getDocument().getLength());
                    // The selection runs from the start of "one" to the end of "three". It
                    // therefore spans the plain, bold and plain runs inside the single link.
                    pane.select(text.indexOf("one"), text.indexOf("three") + "three".length());
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                // Raised while the selection is in place and after the listener is registered.
                // Both are needed for the property map to be caught.
                window.bean.raiseEvent(new TextEvent(this, 82, "fn:a", 11));
            }
        });
        assertEquals("one two three", properties.get("textcontent"));
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Only textcontent changes in the captured map, which is then raised back in full.
                properties.put("textcontent", "one 2 three");
                window.bean.raiseEvent(new TextEvent(this, 82, properties, 10));
            }
        });
        String body = window.body().replaceAll("\\s+", " ");
        // The new text must close the link and the bold "two" must be gone. This shows that the
        // whole link text was replaced, not just one run of it.
        assertTrue(body, body.contains("one 2 three</a> end"));
        assertTrue(body, !body.contains("two"));
    }

    /**
     * Selects the first occurrence of word, opens the dialog from the named menu item, and sets
     * the text component named field to value before confirming with OK.
     */
    private void fillAndConfirm(final String word, final String menuItem, final String field, final String value)
            throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JTextComponent pane = window.bean.getHTMLPane();
                try {
                    String text = pane.getDocument().getText(0, pane.getDocument().getLength());
                    pane.select(text.indexOf(word), text.indexOf(word) + word.length());
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        // The dialog is looked up only after the click. Its fields are set on the event thread
        // before OK is pressed.
        window.clickLater(window.menuItem(menuItem));
        final Window shown = EditorWindow.waitForDialog("a dialog from " + menuItem);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (JTextComponent c : EditorWindow.all(shown, JTextComponent.class)) {
                    // Only a text component whose name equals field is filled, such as txtAddress
                    // in the hyperlink dialog. If none matches, nothing is set and OK confirms
                    // whatever the dialog already holds.
                    if (field.equals(c.getName())) {
                        c.setText(value);
                    }
                }
            }
        });
        EditorWindow.press(shown, "OK");
    }
}
