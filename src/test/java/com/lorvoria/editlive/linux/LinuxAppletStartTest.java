package com.lorvoria.editlive.linux;

import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.EditorWindow;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;

import org.junit.Test;

import pluginhost.PluginHost;

/**
 * The linux applet, past its Java version check, loads the page's body and stores it in the form.
 */
public class LinuxAppletStartTest {

    @Test
    public void linuxAppletLoadsAndStoresTheBodyInTheForm() throws Exception {
        final ByteArrayOutputStream page = new ByteArrayOutputStream();
        final PluginHost host = EditorWindow.startApplet(new EditLiveJava(), page, "NAME", "story_elj", "pageLoaded", "true",
                "Body", URLEncoder.encode("<p>Hello from the page</p>", "UTF-8"));
        host.call("storeSource");
        final String printed = page.toString("UTF-8");
        assertTrue(printed, printed.contains("setFormValue(\"story\"") && printed.contains("Hello from the page"));
    }
}
