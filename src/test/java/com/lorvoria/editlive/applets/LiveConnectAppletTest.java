package com.lorvoria.editlive.applets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.EditorWindow;
import com.lorvoria.editlive.java2.POSTApplet;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

import org.junit.Test;

import pluginhost.PluginHost;

/**
 * The LiveConnect applet (its methods go through the LiveConnect framework) started by the plug-in
 * stand-in: it names itself, runs a page's custom action (HTML and bare text inserted at the cursor) and
 * writes its content into the form. A page without LiveConnect asks the same through a POSTApplet in the
 * plug-in's JVM.
 */
public class LiveConnectAppletTest {

    @Test
    public void liveConnectMethodsReachTheEditor() throws Exception {
        final ByteArrayOutputStream page = new ByteArrayOutputStream();
        final EditLiveJava applet = new EditLiveJava();
        final PluginHost host = EditorWindow.startApplet(applet, page, "NAME", "story_elj", "PageID", "page7",
                "pageLoaded", "true", "Body", URLEncoder.encode("<p>Page text</p>", "UTF-8"));
        assertEquals("story_elj", host.call("getAppletName"));
        assertEquals("page7", host.call("getPageID"));

        host.call("performCustomAction customaction:inserthtmlatcursor:" + URLEncoder.encode("<em>added</em>", "UTF-8"));
        String body = "";
        for (int i = 0; i < 50 && !body.contains("<em>added</em>"); i++) {
            Thread.sleep(100);
            body = String.valueOf(host.call("getBody"));
        }
        assertTrue(body, body.contains("<em>added</em>") && body.contains("Page text"));

        // bare text goes in inline, in the same paragraph; a wanted closing space is given as a no-break space
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (JEditorPane pane : EditorWindow.all(applet, JEditorPane.class)) {
                    if (pane.isShowing()) {
                        try {
                            pane.setCaretPosition(pane.getDocument().getText(0, pane.getDocument().getLength()).indexOf("text"));
                        } catch (BadLocationException e) {
                            throw new AssertionError(e);
                        }
                    }
                }
            }
        });
        host.call("performCustomAction customaction:inserthtmlatcursor:" + URLEncoder.encode("bravo&#160;", "UTF-8"));
        body = String.valueOf(host.call("getBody"));
        assertTrue(body, body.contains("Page bravo text") && body.indexOf("<p") == body.lastIndexOf("<p"));

        host.call("storeSource");
        final String written = page.toString("UTF-8");
        assertTrue(written, written.contains("setFormValue(\"story\", \"") && written.contains("added"));
    }

    @Test
    public void postAppletShownByThePageSubmitsTheEditorOfItsPage() throws Exception {
        final ByteArrayOutputStream page = new ByteArrayOutputStream();
        EditorWindow.startApplet(new EditLiveJava(), page, "NAME", "ELJ8", "PageID", "page8",
                "pageLoaded", "true", "Body", URLEncoder.encode("<p>Posted text</p>", "UTF-8"));
        EditorWindow.startApplet(new POSTApplet(), page, "GetContent", "true", "CustomActionPageID", "page8");
        String written = "";
        for (int i = 0; i < 50 && !written.contains("EditLiveJava.submit(\"ELJ8\")"); i++) {
            Thread.sleep(100);
            written = page.toString("UTF-8");
        }
        assertTrue(written, written.contains("setFormValue(\"ELJ8\", \"<p>") && written.contains("Posted text")
                && written.contains("EditLiveJava.submit(\"ELJ8\")"));
    }
}
