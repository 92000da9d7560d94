package com.lorvoria.editlive.osx;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;

import java.io.IOException;

/**
 * Reaches the page through AppleScript on Mac OS X, where the browser gives the applet no
 * JavaScript object: the script runs in the browser's front document, and Ingeniux CMS gets its
 * element content set directly.
 */
public final class ASCallback {

    private static final Log log = LogFactory.getLog(ASCallback.class);

    private ASCallback() {
    }

    public static boolean doCallback(EditorCommandHandler edCommand, String javaScript) {
        String browser = EditorCommandHandler.IS_SAFARI ? "Safari" : "Internet Explorer";
        String verb = EditorCommandHandler.IS_SAFARI ? "do JavaScript" : "do script";
        return runAppleScript("tell application \"" + browser + "\" to " + verb + " \""
                + quote(javaScript) + "\"" + (EditorCommandHandler.IS_SAFARI ? " in document 1" : ""));
    }

    public static boolean doIngeniuxCallback(EditorCommandHandler edCommand, String html) {
        return runAppleScript("tell application \"Ingeniux CMS\" to set current dhtmlelement content (\""
                + quote(html) + "\") as Unicode text");
    }

    private static String quote(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static boolean runAppleScript(String script) {
        try {
            Process p = Runtime.getRuntime().exec(new String[] {"osascript", "-e", script});
            return p.waitFor() == 0;
        } catch (IOException e) {
            log.error("Unable to run AppleScript.", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return false;
    }
}
