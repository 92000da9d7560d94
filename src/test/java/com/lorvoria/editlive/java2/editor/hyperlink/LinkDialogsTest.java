package com.lorvoria.editlive.java2.editor.hyperlink;

import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.ELJBean;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * Hyperlinks and bookmarks made with their dialogs from the Insert menu.
 */
public class LinkDialogsTest {

    private JFrame frame;
    private ELJBean bean;

    @Before
    public void open() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        try {
            Class.forName("com.lorvoria.editlive.java2.editor.ui.toolbar.combobox.LorvoriaMotifComboBoxUI");
        } catch (Throwable t) {
            Assume.assumeTrue("run with the editor's JDK flags", false);
        }
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                bean = new ELJBean("<html><body><p>Alpha beta gamma</p><p>Second part</p></body></html>", "", 800, 600,
                        new File("samples/config.xml"));
                frame = new JFrame("links");
                frame.getContentPane().add(bean);
                frame.pack();
                frame.setVisible(true);
            }
        });
    }

    @After
    public void close() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (Window w : Window.getWindows()) {
                    // this test's frame and dialogs only: a plug-in host window ends its program when closed
                    if (w == frame || w instanceof java.awt.Dialog) {
                        w.dispose();
                    }
                }
            }
        });
    }

    @Test
    public void aHyperlinkAndABookmarkAreMadeFromTheirDialogs() throws Exception {
        fillAndConfirm("beta", "Hyperlink...", "txtAddress", "http://example.org/page");
        fillAndConfirm("Second", "Insert Bookmark", "bookmarkText", "part2");
        String body = body().replaceAll("\\s+", " ");
        assertTrue(body, body.contains("<a href=\"http://example.org/page\">beta</a>"));
        assertTrue(body, body.contains("<a id=\"part2\">Second</a>"));
    }

    private void fillAndConfirm(final String word, final String menuItem, final String field, final String value)
            throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JTextComponent pane = bean.getHTMLPane();
                try {
                    String text = pane.getDocument().getText(0, pane.getDocument().getLength());
                    pane.select(text.indexOf(word), text.indexOf(word) + word.length());
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                final JMenuItem item = item(all(frame.getRootPane(), JMenuBar.class).get(0), menuItem);
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        item.doClick(0);
                    }
                });
            }
        });
        Window dialog = null;
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                if (w instanceof Dialog && w.isShowing()) {
                    dialog = w;
                }
            }
        }
        assertTrue("a dialog from " + menuItem, dialog != null);
        final Window shown = dialog;
        Thread.sleep(300);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (JTextComponent c : all(shown, JTextComponent.class)) {
                    if (field.equals(c.getName())) {
                        c.setText(value);
                    }
                }
                for (AbstractButton b : all(shown, AbstractButton.class)) {
                    if ("OK".equals(b.getText())) {
                        b.doClick(0);
                        return;
                    }
                }
            }
        });
        Thread.sleep(500);
    }

    private String body() throws Exception {
        final String[] body = new String[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                body[0] = bean.getBody();
            }
        });
        return body[0];
    }

    private static JMenuItem item(JMenuBar bar, String text) {
        for (int i = 0; i < bar.getMenuCount(); i++) {
            for (Component c : bar.getMenu(i).getMenuComponents()) {
                if (c instanceof JMenuItem && !(c instanceof JMenu) && text.equals(((JMenuItem) c).getText())) {
                    return (JMenuItem) c;
                }
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    private static <T> List<T> all(Container c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(all((Container) child, type));
            }
        }
        return found;
    }
}
