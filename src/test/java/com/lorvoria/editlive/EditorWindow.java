package com.lorvoria.editlive;

import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.applets.ELJApplet;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.text.html.HTMLDocument;

import org.junit.Assume;
import org.junit.rules.ExternalResource;

import pluginhost.PluginHost;

/**
 * The editor in a window of its own, as the tests drive it: an ELJBean with a configuration file in a
 * JFrame, whose frame and dialogs this rule closes after each test, or an applet in the plug-in stand-in.
 */
public class EditorWindow extends ExternalResource {

    public JFrame frame;
    public ELJBean bean;
    private final String html;

    /** A window that the test opens itself. */
    public EditorWindow() {
        this(null);
    }

    /** A window opened on the document with the sample configuration before each test. */
    public EditorWindow(String html) {
        this.html = html;
    }

    @Override
    protected void before() throws Exception {
        if (html != null) {
            open(html, new File("samples/config.xml"));
        }
    }

    /**
     * Opens the bean on the document, or skips the test where there is no display or the JDK flags of the
     * start commands (README) are missing: without the Motif export the toolbar's combo box UI cannot load
     * and the editor cannot be built.
     */
    public void open(final String document, final File config) throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        Assume.assumeTrue(config.exists());
        try {
            Class.forName("com.lorvoria.editlive.java2.editor.ui.toolbar.combobox.LorvoriaMotifComboBoxUI");
        } catch (Throwable t) {
            Assume.assumeTrue("run with the editor's JDK flags", false);
        }
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                bean = new ELJBean(document, "", 800, 600, config);
                frame = new JFrame();
                frame.getContentPane().add(bean);
                frame.pack();
                frame.setVisible(true);
            }
        });
    }

    @Override
    protected void after() {
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    for (Window w : Window.getWindows()) {
                        // this test's frame and dialogs only: a plug-in host window ends its program when closed
                        if (w == frame || w instanceof Dialog) {
                            w.dispose();
                        }
                    }
                }
            });
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The body of the bean's document, read on the Swing thread. */
    public String body() throws Exception {
        final String[] body = new String[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                body[0] = bean.getBody();
            }
        });
        return body[0];
    }

    /** The showing design pane; called on the Swing thread. */
    public JEditorPane pane() {
        for (JEditorPane pane : all(frame.getRootPane(), JEditorPane.class)) {
            if (pane.isShowing() && pane.getDocument() instanceof HTMLDocument) {
                return pane;
            }
        }
        return null;
    }

    /** The item with the text in the frame's menus and their submenus, once the editor has made them. */
    public JMenuItem menuItem(final String text) throws Exception {
        final JMenuItem[] found = new JMenuItem[1];
        for (int i = 0; i < 100; i++) {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    found[0] = find(frame.getRootPane(), text);
                }
            });
            if (found[0] != null) {
                return found[0];
            }
            Thread.sleep(200);
        }
        throw new AssertionError("no menu item " + text);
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

    /** Clicks the item on the Swing thread and gives its command time to finish. */
    public void click(final JMenuItem item) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                item.doClick(0);
            }
        });
        Thread.sleep(500);
    }

    /** Clicks the item later, for one that opens a modal dialog. */
    public void clickLater(final JMenuItem item) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                item.doClick(0);
            }
        });
    }

    /** Waits for a showing dialog with buttons, failing with the message where none comes. */
    public static Window waitForDialog(String message) throws Exception {
        final Window[] dialog = new Window[1];
        for (int i = 0; i < 100 && dialog[0] == null; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    for (Window w : Window.getWindows()) {
                        if (dialog[0] == null && w instanceof Dialog && w.isShowing() && !all(w, AbstractButton.class).isEmpty()) {
                            dialog[0] = w;
                        }
                    }
                }
            });
        }
        assertTrue(message, dialog[0] != null);
        Thread.sleep(300);
        return dialog[0];
    }

    /** Presses the dialog's button with the text, later, as the button may open a modal message. */
    public static void press(final Window dialog, final String text) throws Exception {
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

    /** The component and those inside it that are of the type, in order. */
    public static <T> List<T> all(Component c, Class<T> type) {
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

    /**
     * Starts the applet in the plug-in stand-in, as a page does, with the sample configuration and the
     * parameters given as name, value, ...; the page's calls are printed to page.
     */
    public static PluginHost startApplet(Applet applet, OutputStream page, String... parameters) throws Exception {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("setXMLURL", "samples/config.xml");
        for (int i = 0; i < parameters.length; i += 2) {
            map.put(parameters[i], parameters[i + 1]);
        }
        PluginHost host = new PluginHost(applet, map, new File(".").getCanonicalFile().toURI().toURL(),
                new PrintStream(page, true));
        host.show();
        return host;
    }

    /** Starts the editor applet as above and waits until it has finished loading. */
    public static PluginHost startApplet(ELJApplet applet, OutputStream page, String... parameters) throws Exception {
        PluginHost host = startApplet((Applet) applet, page, parameters);
        for (int i = 0; i < 600 && !applet.isLoadingComplete(); i++) {
            Thread.sleep(100);
        }
        assertTrue("the editor finished loading", applet.isLoadingComplete());
        return host;
    }
}
