/*
 * Exercises the helper that turns page calls into a temporary JavaScript file and an AppleScript
 * file and writes osascript commands to a shell stream. The first test reads both files and the
 * shell output back. The second gives a stream whose writes throw, so the IOException must reach
 * the caller. The third starts a full editor through a subclass that swaps the output stream and
 * captures each .js file before removal, then stores the source repeatedly until the loaded body
 * appears.
 */
package com.lorvoria.editlive.osx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorvoria.editlive.EditorWindow;

import java.awt.Frame;
import java.awt.event.WindowListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class AppleScriptRunnerTest {

    @Test
    public void storeSourceScriptCallsTheFormFunctionsThroughTheOpenerAndRunsOsascript() throws Exception {
        ByteArrayOutputStream shell = new ByteArrayOutputStream();
        // The returned raw Set holds the files written; the loop below casts each to File.
        Set files = AppleScriptRunner.buildScripts("window.editForm.", "UTF-8", "http://localhost/page.html", shell,
                true, false, new String[] {"setFormValue(\"story\",\"<p>a</p>\")", "EditLiveCommonStatic_submitFunction()"});
        String js = null;
        String scr = null;
        for (Iterator it = files.iterator(); it.hasNext();) {
            File f = (File) it.next();
            String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            // Any file not ending in .js is taken as the AppleScript, so the set is expected to
            // hold just these two kinds.
            if (f.getName().endsWith(".js")) js = text; else scr = text;
            f.delete();
        }
        // Each call is prefixed with window.opener.editForm. and ends with a semicolon and
        // newline, in the order given.
        assertEquals("window.opener.editForm.setFormValue(\"story\",\"<p>a</p>\");\n"
                + "window.opener.editForm.EditLiveCommonStatic_submitFunction();\n", js);
        assertTrue(scr.startsWith("tell application \"Safari\""));
        // Safari outside Ingeniux is sent the script twice
        String[] lines = shell.toString().split("\n");
        assertEquals(2, lines.length);
        // The first command runs osascript on a .scr file under /tmp whose name starts with
        // eljtemp.
        assertTrue(lines[0].startsWith("/usr/bin/osascript /tmp/eljtemp") && lines[0].endsWith(".scr"));
    }

    @Test
    public void aShellThatCannotBeWrittenFailsTheCall() throws Exception {
        // Every write throws, so the first command sent to the shell fails.
        OutputStream shell = new OutputStream() {
            public void write(int b) throws IOException {
                throw new IOException("shell closed");
            }
        };
        try {
            AppleScriptRunner.buildScripts("", "UTF-8", "http://localhost/page.html", shell, false, false,
                    new String[] {"EditLiveCommonStatic_submitFunction()"});
            // Reached only if buildScripts returned normally despite the failed write.
            fail("the page call was reported as sent");
        } catch (IOException expected) {
        }
    }

    @Test
    public void anAppletNameWithoutEljStillStoresTheStylesInTheirOwnField() throws Exception {
        final StringBuffer js = new StringBuffer();
        // Gives a throwaway output stream and, instead of scheduling removal, copies any .js text
        // into js and deletes the file at once.
        final EditLiveJava applet = new EditLiveJava() {
            OutputStream getOutputStream() {
                return new ByteArrayOutputStream();
            }

            void scheduleFileRemoval(File f) {
                try {
                    if (f.getName().endsWith(".js")) js.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                f.delete();
            }
        };
        EditorWindow.startApplet(applet, new ByteArrayOutputStream(), "NAME", "story", "JSWindowLoc", "window.editForm.", "Body", "Hello");
        // stored again until the loaded body reaches the page
        for (int i = 0; i < 600 && js.indexOf("Hello") < 0; i++) {
            Thread.sleep(100);
            js.setLength(0);
            applet.storeSource();
        }
        // the page's window ends the stand-in's process when it closes, so it is closed quietly
        final Frame pageWindow = (Frame) SwingUtilities.getWindowAncestor(applet);
        for (WindowListener listener : pageWindow.getWindowListeners()) {
            pageWindow.removeWindowListener(listener);
        }
        pageWindow.dispose();
        // The body field story and the styles field story_styles must both be set in the same
        // stored script.
        assertTrue(js.toString(), js.indexOf("setFormValue(\"story\",") >= 0 && js.indexOf("setFormValue(\"story_styles\",") >= 0);
    }
}
