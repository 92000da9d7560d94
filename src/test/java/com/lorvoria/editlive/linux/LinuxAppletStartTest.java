package com.lorvoria.editlive.linux;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

import pluginhost.PluginHost;

/**
 * The linux applet, past its Java version check, loads the page's body and stores it in the form.
 */
public class LinuxAppletStartTest {

    @Test
    public void linuxAppletLoadsAndStoresTheBodyInTheForm() throws Exception {
        final Map<String, String> parameters = new LinkedHashMap<String, String>();
        parameters.put("setXMLURL", "samples/config.xml");
        parameters.put("NAME", "story_elj");
        parameters.put("pageLoaded", "true");
        parameters.put("Body", URLEncoder.encode("<p>Hello from the page</p>", "UTF-8"));
        final EditLiveJava applet = new EditLiveJava();
        final ByteArrayOutputStream page = new ByteArrayOutputStream();
        final PluginHost host = new PluginHost(applet, parameters, new File(".").getCanonicalFile().toURI().toURL(),
                new PrintStream(page, true));
        host.show();
        for (int i = 0; i < 600 && !applet.isLoadingComplete(); i++) {
            Thread.sleep(100);
        }
        assertTrue("the editor finished loading", applet.isLoadingComplete());
        host.call("storeSource");
        final String printed = page.toString("UTF-8");
        assertTrue(printed, printed.contains("setFormValue(\"story\"") && printed.contains("Hello from the page"));
    }
}
