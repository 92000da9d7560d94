package com.lorvoria.editlive.applets;

import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.EditorWindow;
import com.lorvoria.editlive.windows.EditLiveJava;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

import pluginhost.PluginHost;

/**
 * The Windows applet started the way a page starts it, in the plug-in stand-in, with the sample
 * configuration and a body: it loads the body, hands it back, and takes a new one; its about box and
 * word count show their texts whole.
 */
public class AppletStartTest {

    @Test
    public void appletLoadsTheBodyGivesItBackAndReplacesIt() throws Exception {
        final PluginHost host = EditorWindow.startApplet(new EditLiveJava(), new ByteArrayOutputStream(), "NAME", "ELJ1",
                "pageLoaded", "true", "Body", URLEncoder.encode("<p>Hello from the page</p>", "UTF-8"));
        assertTrue(String.valueOf(host.call("getBody")).contains("Hello from the page"));

        host.call("setBody <p>Replaced by the page</p>");
        final String body = String.valueOf(host.call("getBody"));
        assertTrue(body, body.contains("Replaced by the page") && !body.contains("Hello from the page"));
    }

    @Test
    public void aboutBoxAndWordCountShowNoPlaceholder() throws Exception {
        final EditLiveJava applet = new EditLiveJava();
        EditorWindow.startApplet(applet, new ByteArrayOutputStream(), "NAME", "ELJ1", "pageLoaded", "true",
                "Body", URLEncoder.encode("<p>one two three</p>", "UTF-8"));
        final EditorWindow window = new EditorWindow();
        window.frame = (JFrame) SwingUtilities.getWindowAncestor(applet);

        window.clickLater(window.menuItem("About EditLive!..."));
        String about = texts(EditorWindow.waitForDialog("the about box opens"));
        assertTrue(about, about.contains("Copyright") && !about.contains("{"));

        window.clickLater(window.menuItem("Word Count..."));
        String count = texts(EditorWindow.waitForDialog("the word count opens"));
        assertTrue(count, count.contains("Words: 3") && !count.contains("{"));
    }

    /** The texts of the dialog's labels, which it then closes. */
    private static String texts(final Window dialog) throws Exception {
        final StringBuilder s = new StringBuilder();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (JLabel label : EditorWindow.all(dialog, JLabel.class)) {
                    s.append(label.getText()).append('\n');
                }
                dialog.dispose();
            }
        });
        return s.toString();
    }
}
