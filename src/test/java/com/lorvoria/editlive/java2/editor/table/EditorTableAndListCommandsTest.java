package com.lorvoria.editlive.java2.editor.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.ELJBean;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.text.html.HTMLDocument;

import org.junit.Assume;
import org.junit.Test;

/**
 * Table and list commands reached from the editor's menus, as a user would: the caret is put in
 * the text and the menu item is chosen.
 */
public class EditorTableAndListCommandsTest {

    private static final String HTML = "<html><body><ul><li>first item</li><li>second item</li></ul>"
            + "<table border=\"1\"><tr><td>cell one</td><td>cell two</td></tr></table></body></html>";

    private JFrame frame;
    private ELJBean bean;

    @Test
    public void insertColumnAndNumberedListFromTheMenus() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        final File config = new File("samples/config.xml");
        Assume.assumeTrue(config.exists());
        // The editor needs the JDK flags of the start commands (README); without the Motif export the
        // toolbar's combo box UI cannot load and the editor cannot be built.
        Assume.assumeTrue("run with the editor's JDK flags", editorClassesLoad());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                bean = new ELJBean(HTML, "", 800, 600, config);
                frame = new JFrame("test");
                frame.getContentPane().add(bean);
                frame.pack();
                frame.setVisible(true);
            }
        });
        try {
            JMenuItem insertColumn = waitForItem("Insert Column");
            caretAt("cell one");
            click(insertColumn);
            String body = body();
            assertEquals(body, 3, count(body, "<td"));

            caretAt("first item");
            click(waitForItem("Numbered List"));
            body = body();
            assertTrue(body, body.contains("<ol>"));
            assertTrue(body, body.indexOf("first item") > body.indexOf("<ol>"));
            assertTrue(body, body.contains("second item"));
        } finally {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    frame.dispose();
                }
            });
        }
    }

    private static boolean editorClassesLoad() {
        try {
            Class.forName("com.lorvoria.editlive.java2.editor.ui.toolbar.combobox.LorvoriaMotifComboBoxUI");
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    private JMenuItem waitForItem(final String text) throws Exception {
        for (int i = 0; i < 100; i++) {
            final AtomicReference<JMenuItem> found = new AtomicReference<JMenuItem>();
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    if (frame.getJMenuBar() != null) {
                        found.set(find(frame.getJMenuBar(), text));
                    }
                    if (found.get() == null) {
                        found.set(find(frame.getRootPane(), text));
                    }
                }
            });
            if (found.get() != null) {
                return found.get();
            }
            Thread.sleep(200);
        }
        throw new AssertionError("no menu item " + text);
    }

    private static JMenuItem find(Component c, String text) {
        if (c instanceof JMenu) {
            for (Component k : ((JMenu) c).getMenuComponents()) {
                JMenuItem m = find(k, text);
                if (m != null) {
                    return m;
                }
            }
            return null;
        }
        if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
            return (JMenuItem) c;
        }
        if (c instanceof Container) {
            for (Component k : ((Container) c).getComponents()) {
                JMenuItem m = find(k, text);
                if (m != null) {
                    return m;
                }
            }
        }
        return null;
    }

    private static JEditorPane pane(Component c) {
        if (c instanceof JEditorPane && c.isShowing() && ((JEditorPane) c).getDocument() instanceof HTMLDocument) {
            return (JEditorPane) c;
        }
        if (c instanceof Container) {
            for (Component k : ((Container) c).getComponents()) {
                JEditorPane p = pane(k);
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }

    private void caretAt(final String text) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JEditorPane p = pane(frame.getRootPane());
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

    private void click(final JMenuItem item) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                item.doClick(0);
            }
        });
        Thread.sleep(500);
    }

    private String body() throws Exception {
        final AtomicReference<String> b = new AtomicReference<String>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                b.set(bean.getBody());
            }
        });
        return b.get();
    }

    private static int count(String s, String part) {
        int n = 0;
        for (int i = s.indexOf(part); i >= 0; i = s.indexOf(part, i + 1)) {
            n++;
        }
        return n;
    }
}
