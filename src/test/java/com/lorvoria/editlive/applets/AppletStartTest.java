package com.lorvoria.editlive.applets;

import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.EditorWindow;
import com.lorvoria.editlive.windows.EditLiveJava;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;

import org.junit.Test;

import pluginhost.PluginHost;

/**
 * The Windows applet started the way a page starts it, in the plug-in stand-in, with the sample
 * configuration and a body: it loads the body, hands it back, and takes a new one.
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
}
