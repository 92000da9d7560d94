package com.lorvoria.editlive.java2.editor.find;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.ELJBean;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.text.html.HTMLDocument;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * Editing features that work through their dialogs, driven from the editor's menus: Find and
 * Replace, Spelling, and Paste Special with Word markup.
 */
public class EditorDialogsTest {

    private JFrame frame;
    private ELJBean bean;
    private final List<Window> earlier = new ArrayList<Window>();

    @Before
    public void open() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        final File config = new File("samples/config.xml");
        Assume.assumeTrue(config.exists());
        try {
            Class.forName("com.lorvoria.editlive.java2.editor.ui.toolbar.combobox.LorvoriaMotifComboBoxUI");
        } catch (Throwable t) {
            Assume.assumeTrue("run with the editor's JDK flags", false);
        }
        earlier.addAll(java.util.Arrays.asList(Window.getWindows()));
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                bean = new ELJBean("<html><body><p>This is teh documnet.</p></body></html>", "", 800, 600, config);
                frame = new JFrame("test");
                frame.getContentPane().add(bean);
                frame.pack();
                frame.setVisible(true);
            }
        });
    }

    @After
    public void close() throws Exception {
        if (frame != null) {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    for (Window w : Window.getWindows()) {
                        if (!earlier.contains(w))
                            w.dispose();
                    }
                }
            });
        }
    }

    @Test
    public void findAndReplaceAll() throws Exception {
        Window dialog = choose("Find and Replace");
        final List<JTextComponent> fields = all(dialog, JTextComponent.class);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                fields.get(0).setText("teh");
                fields.get(1).setText("the");
            }
        });
        press(dialog, "Replace All");
        String body = body();
        assertTrue(body, body.contains("This is the documnet."));
    }

    @Test
    public void spellingDialogOffersTheIntendedWord() throws Exception {
        Window dialog = choose("Spelling");
        List<JTextComponent> fields = all(dialog, JTextComponent.class);
        assertTrue("misspelt word shown", fields.get(0).getText().equals("teh"));
        assertTrue("suggestion offered", fields.get(1).getText().equals("the"));
    }

    @Test
    public void pasteSpecialCleansWordMarkup() throws Exception {
        final String word = "<html xmlns:o=\"urn:schemas-microsoft-com:office:office\"><body>"
                + "<p class=MsoNormal style=\"margin:0cm\"><b><span style=\"font-family:Arial;mso-bidi-font-family:Arial\">Pasted</span></b>"
                + " <o:p></o:p>words</p></body></html>";
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    final DataFlavor html = new DataFlavor("text/html;class=java.lang.String");
                    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Transferable() {
                        public DataFlavor[] getTransferDataFlavors() {
                            return new DataFlavor[] {html};
                        }

                        public boolean isDataFlavorSupported(DataFlavor f) {
                            return html.equals(f);
                        }

                        public Object getTransferData(DataFlavor f) {
                            return word;
                        }
                    }, null);
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
        });
        Window dialog = choose("Paste Special");
        final JList options = all(dialog, JList.class).get(0);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                options.setSelectedIndex(0); // cleaned formatting
            }
        });
        press(dialog, "OK");
        String body = body();
        assertTrue(body, body.replaceAll("\\s+", " ").contains("<strong>Pasted</strong> words"));
        assertTrue(body, !body.contains("mso-") && !body.contains("MsoNormal") && !body.contains("o:p"));
    }

    /** Chooses the menu item and waits for the dialog it opens. */
    private Window choose(final String text) throws Exception {
        final JMenuItem item = waitForItem(text);
        final JEditorPane pane = onEdt(new Value<JEditorPane>() {
            JEditorPane get() {
                return pane(frame.getRootPane());
            }
        });
        assertNotNull(pane);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                pane.setCaretPosition(1);
            }
        });
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                item.doClick(0);
            }
        });
        for (int i = 0; i < 100; i++) {
            Thread.sleep(100);
            Window w = onEdt(new Value<Window>() {
                Window get() {
                    for (Window w : Window.getWindows()) {
                        if (w instanceof java.awt.Dialog && w.isShowing() && !all(w, AbstractButton.class).isEmpty()) {
                            return w;
                        }
                    }
                    return null;
                }
            });
            if (w != null) {
                Thread.sleep(300);
                return w;
            }
        }
        throw new AssertionError("no dialog from " + text);
    }

    private void press(final Window dialog, final String text) throws Exception {
        // Later, not and-wait: the button may open a modal message.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (AbstractButton b : all(dialog, AbstractButton.class)) {
                    if (text.equals(b.getText())) {
                        b.doClick(0);
                        return;
                    }
                }
                throw new AssertionError("no button " + text);
            }
        });
        Thread.sleep(1500);
    }

    private JMenuItem waitForItem(final String text) throws Exception {
        for (int i = 0; i < 100; i++) {
            JMenuItem m = onEdt(new Value<JMenuItem>() {
                JMenuItem get() {
                    return find(frame.getRootPane(), text);
                }
            });
            if (m != null) {
                return m;
            }
            Thread.sleep(200);
        }
        throw new AssertionError("no menu item " + text);
    }

    private String body() throws Exception {
        return onEdt(new Value<String>() {
            String get() {
                return bean.getBody();
            }
        });
    }

    private abstract static class Value<T> {
        abstract T get();
    }

    private static <T> T onEdt(final Value<T> v) throws Exception {
        final AtomicReference<T> r = new AtomicReference<T>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                r.set(v.get());
            }
        });
        return r.get();
    }

    private static JMenuItem find(Component c, String text) {
        if (c instanceof JMenuItem && !(c instanceof JMenu) && text.equals(((JMenuItem) c).getText())) {
            return (JMenuItem) c;
        }
        Component[] kids = c instanceof JMenu ? ((JMenu) c).getMenuComponents()
                : c instanceof Container ? ((Container) c).getComponents() : new Component[0];
        for (Component k : kids) {
            JMenuItem m = find(k, text);
            if (m != null) {
                return m;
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

    private static <T> List<T> all(Component c, Class<T> type) {
        List<T> l = new ArrayList<T>();
        if (type.isInstance(c)) {
            l.add(type.cast(c));
        }
        if (c instanceof Container) {
            for (Component k : ((Container) c).getComponents()) {
                l.addAll(all(k, type));
            }
        }
        return l;
    }
}
