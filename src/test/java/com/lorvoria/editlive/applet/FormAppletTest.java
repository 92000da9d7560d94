package com.lorvoria.editlive.applet;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.EditorWindow;
import com.lorvoria.editlive.java2.EditorFrame;

import java.awt.Frame;
import java.awt.event.WindowListener;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;

import javax.swing.SwingUtilities;

import org.junit.Test;

import pluginhost.PluginHost;

/**
 * The form applet of the oldest generation loads the page's head and body, pops the editor out into its own
 * window and back, stores the body in the page's form and answers a getBody custom action.
 */
public class FormAppletTest {

    @Test
    public void formAppletLoadsPopsOutAndStoresTheBody() throws Exception {
        final FormApplet applet = new FormApplet();
        final ByteArrayOutputStream page = new ByteArrayOutputStream();
        final PluginHost host = EditorWindow.startApplet(applet, page, "NAME", "story_elj",
                "Head", URLEncoder.encode("<title>Form page</title>", "UTF-8"),
                "Body", URLEncoder.encode("<p>Hello from the page</p>", "UTF-8"));
        final String body = loadedSource(applet, "Hello from the page");
        assertTrue(body, body.contains("Hello from the page"));
        assertTrue("the Head parameter heads the body", body.contains("Form page"));

        // 4 moves the editor out into its own window, 5 back into the applet
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                applet.getCommandHandler().genericTextAction(4);
            }
        });
        final EditorFrame frame = editorFrame();
        assertTrue("the editor opened in its own window", frame != null && frame.isShowing());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                applet.getCommandHandler().genericTextAction(5);
            }
        });
        assertFalse("the window closed on restore", frame.isDisplayable());

        host.call("storeSource");
        final String printed = page.toString("UTF-8");
        assertTrue(printed, printed.contains("setFormValue[story, ") && printed.contains("Hello from the page"));
        // a getBody custom action answers through the page callback it names
        host.call("performAction customaction:getBody:gotBody");
        final String answered = page.toString("UTF-8").substring(printed.length());
        assertTrue(answered, answered.startsWith("[page] call gotBody[") && answered.contains("Hello from the page"));

        closePage(applet);
    }

    @Test
    public void aBodyThatHasItsBodyTagIsStoredAsTheBodyAlone() throws Exception {
        final FormApplet applet = new FormApplet();
        final ByteArrayOutputStream page = new ByteArrayOutputStream();
        final PluginHost host = EditorWindow.startApplet(applet, page, "NAME", "story_elj",
                "Body", URLEncoder.encode("<html><body><p>Hello from the page</p></body></html>", "UTF-8"));
        loadedSource(applet, "Hello from the page");
        host.call("storeSource");
        final String printed = page.toString("UTF-8");
        assertTrue(printed, printed.contains("Hello from the page") && !printed.contains("<html") && !printed.contains("<head"));
        closePage(applet);
    }

    /** The editor's source once the applet has finished loading, which it has once it shows its menu bar. */
    private static String loadedSource(FormApplet applet, String text) throws InterruptedException {
        String body = "";
        for (int i = 0; i < 600 && !(body.contains(text) && applet.getJMenuBar() != null); i++) {
            Thread.sleep(100);
            try {
                body = String.valueOf(applet.getCommandHandler().getSourceAll());
            } catch (RuntimeException stillLoading) {
                body = "";
            }
        }
        return body;
    }

    /** The page's window ends the stand-in's process when it closes, so the tests close it quietly. */
    private static void closePage(FormApplet applet) {
        final Frame pageWindow = (Frame) SwingUtilities.getWindowAncestor(applet);
        for (WindowListener listener : pageWindow.getWindowListeners()) {
            pageWindow.removeWindowListener(listener);
        }
        pageWindow.dispose();
    }

    private static EditorFrame editorFrame() {
        for (Frame frame : Frame.getFrames()) {
            if (frame instanceof EditorFrame && frame.isDisplayable()) {
                return (EditorFrame) frame;
            }
        }
        return null;
    }
}
