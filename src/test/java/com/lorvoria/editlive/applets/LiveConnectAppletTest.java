package com.lorvoria.editlive.applets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.EditorWindow;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;

import org.junit.Test;

import pluginhost.PluginHost;

/**
 * The LiveConnect applet (its methods go through the LiveConnect framework) started by the plug-in
 * stand-in: it names itself, runs a page's custom action and writes its content into the form.
 */
public class LiveConnectAppletTest {

    @Test
    public void liveConnectMethodsReachTheEditor() throws Exception {
        final ByteArrayOutputStream page = new ByteArrayOutputStream();
        final PluginHost host = EditorWindow.startApplet(new EditLiveJava(), page, "NAME", "story_elj", "PageID", "page7",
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

        host.call("storeSource");
        final String written = page.toString("UTF-8");
        assertTrue(written, written.contains("setFormValue(\"story\", \"") && written.contains("added"));
    }
}
