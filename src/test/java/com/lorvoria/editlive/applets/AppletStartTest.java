package com.lorvoria.editlive.applets;

import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.windows.EditLiveJava;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

import pluginhost.PluginHost;

/**
 * The Windows applet started the way a page starts it, in the plug-in stand-in, with the sample
 * configuration and a body: it loads the body, hands it back, and takes a new one.
 */
public class AppletStartTest {

    @Test
    public void appletLoadsTheBodyGivesItBackAndReplacesIt() throws Exception {
        final Map<String, String> parameters = new LinkedHashMap<String, String>();
        parameters.put("setXMLURL", "samples/config.xml");
        parameters.put("NAME", "ELJ1");
        parameters.put("pageLoaded", "true");
        parameters.put("Body", URLEncoder.encode("<p>Hello from the page</p>", "UTF-8"));
        final EditLiveJava applet = new EditLiveJava();
        final PluginHost host = new PluginHost(applet, parameters, new File(".").getCanonicalFile().toURI().toURL(),
                new PrintStream(new ByteArrayOutputStream()));
        host.show();
        for (int i = 0; i < 600 && !applet.isLoadingComplete(); i++) {
            Thread.sleep(100);
        }
        assertTrue("the editor finished loading", applet.isLoadingComplete());
        assertTrue(String.valueOf(host.call("getBody")).contains("Hello from the page"));

        host.call("setBody <p>Replaced by the page</p>");
        final String body = String.valueOf(host.call("getBody"));
        assertTrue(body, body.contains("Replaced by the page") && !body.contains("Hello from the page"));
    }
}
