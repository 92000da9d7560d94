package com.lorvoria.editlive.common.undo;

import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.ELJBean;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;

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
 * Undo and Redo from the Edit menu, after a formatting command.
 */
public class UndoRedoTest {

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
                bean = new ELJBean("<html><body><p>Alpha beta gamma</p></body></html>", "", 800, 600,
                        new File("samples/config.xml"));
                frame = new JFrame("undo");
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
    public void boldIsUndoneAndRedone() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JTextComponent pane = bean.getHTMLPane();
                try {
                    int beta = pane.getDocument().getText(0, pane.getDocument().getLength()).indexOf("beta");
                    pane.select(beta, beta + 4);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        choose("Bold");
        assertTrue(body(), body().contains("<strong>beta</strong>"));
        choose("Undo");
        assertTrue(body(), !body().contains("<strong>"));
        choose("Redo");
        assertTrue(body(), body().contains("<strong>beta</strong>"));
    }

    private void choose(final String text) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JMenuBar bar = find(frame.getRootPane());
                for (int i = 0; i < bar.getMenuCount(); i++) {
                    for (Component c : bar.getMenu(i).getMenuComponents()) {
                        if (c instanceof JMenuItem && !(c instanceof JMenu) && text.equals(((JMenuItem) c).getText())) {
                            ((JMenuItem) c).doClick(0);
                            return;
                        }
                    }
                }
                throw new AssertionError("no menu item " + text);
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

    private static JMenuBar find(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JMenuBar) {
                return (JMenuBar) child;
            }
            if (child instanceof Container) {
                JMenuBar bar = find((Container) child);
                if (bar != null) {
                    return bar;
                }
            }
        }
        return null;
    }
}
