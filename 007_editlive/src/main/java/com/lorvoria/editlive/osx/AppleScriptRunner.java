package com.lorvoria.editlive.osx;

import com.lorvoria.editlive.common.EditorCommandHandler;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

public class AppleScriptRunner {

    private static final Log log = LogFactory.getLog("com.lorvoria.editlive.osx.ASCallback");

    private AppleScriptRunner() {
    }

    /**
     * The -f flag starts tcsh without reading user startup files; callers write command lines to
     * the process's stdin.
     */
    public static Process newShell() throws IOException {
        String s[] = {"/bin/tcsh", "-f"};
        return Runtime.getRuntime().exec(s);
    }

    public static boolean runHtmlScript(EditLiveJava cmd, String text) {
        try {
            File scriptFile = File.createTempFile("eljtemp", ".scr");
            File htmlFile = File.createTempFile("eljtemp", ".html");
            cmd.scheduleFileRemoval(scriptFile);
            cmd.scheduleFileRemoval(htmlFile);

            // The HTML is written as UTF-16 because the AppleScript below reads it back "as
            // Unicode text"; the two must stay matched.
            String encoding = "UTF-16";
            OutputStreamWriter writer = null;
            if (encoding != null) {
                writer = new OutputStreamWriter(new FileOutputStream(htmlFile), encoding);
            }
            else {
                writer = new OutputStreamWriter(new FileOutputStream(htmlFile));
            }
            BufferedWriter bw = new BufferedWriter(writer);
            bw.write(text);
            bw.flush();
            bw.close();

            StringBuffer sb = new StringBuffer();
            sb.append("set theFile to posix file \"");
            sb.append(htmlFile.toString());
            sb.append("\"\n");
            sb.append("set fileRef to open for access theFile\n");
            sb.append("set fileContents to (read fileRef as Unicode text)\n");
            sb.append("close access fileRef\n");
            sb.append("tell application \"Ingeniux CMS\"\n");
            sb.append("set current dhtmlelement content (fileContents) as Unicode text\n");
            sb.append("end tell\n");

            bw = new BufferedWriter(new FileWriter(scriptFile));
            bw.write(sb.toString());
            bw.flush();
            bw.close();

            // Passing true for both flags sends the osascript line exactly once. Any exception in
            // this method returns false without logging.
            sendCallback(cmd.getOutputStream(), true, true, scriptFile);

        }
        catch (Exception e) {
            return false;
        }
        return true;
    }

    public static boolean runScript(EditLiveJava cmd, String script) {
        return runScripts(cmd, new String[]{script});
    }

    public static boolean runScripts(EditLiveJava cmd, String scripts[]) {
        try {
            // The loop body is empty: the update step hands each file returned by buildScripts to
            // scheduleFileRemoval.
            for (Iterator it = buildScripts(cmd.getUserObject(), cmd.getEncoding(), cmd.getPageUrl().toString(), cmd.getOutputStream(), EditorCommandHandler.IS_SAFARI, cmd.isIngeniux(), scripts).iterator(); it.hasNext(); cmd.scheduleFileRemoval((File) it.next())) {
            }
        }
        catch (Exception e) {
            log.fatal("Error while running AppleScript.", e);
            return false;
        }
        return true;
    }

    /**
     * Writes the scripts to a temporary JavaScript file and an AppleScript that makes the browser
     * load it in the opener window, then runs the AppleScript. Returns the temporary files.
     */
    public static Set buildScripts(String jsWindowLocation, String encoding, String pageUrl, OutputStream output, boolean safari, boolean ingeniux, String scripts[])
            throws Exception {
        Set temp = new HashSet();

        String command = null;


        // Both files sit in /tmp/ because the browser loads the .js through a file URL under
        // /private/tmp, where macOS keeps /tmp.
        File tempjs = File.createTempFile("eljtemp", ".js", new File("/tmp/"));
        File tempscr = File.createTempFile("eljtemp", ".scr", new File("/tmp/"));
        temp.add(tempjs);
        temp.add(tempscr);
        if (tempscr.exists()) {
            tempscr.delete();
            tempscr.createNewFile();
        }
        else {
            tempscr.createNewFile();
        }

        if (tempjs.exists()) {
            tempjs.delete();
            tempjs.createNewFile();
        }
        else {
            tempscr.createNewFile();
        }
        // Text up to the first dot of jsWindowLocation is dropped, and each script is appended
        // with no separator. So "parent.api." turns "setFormValue(...)" into
        // "window.opener.api.setFormValue(...);". With no dot, indexOf gives -1 and the whole
        // string is kept; an empty value leaves plain "window.opener.".
        String objectname = "window.opener.";
        if (!jsWindowLocation.equals("")) {
            objectname = objectname + jsWindowLocation.substring(jsWindowLocation.indexOf('.') + 1);
        }
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < scripts.length; ++i) {
            s.append(objectname);
            s.append(scripts[i]);
            s.append(";\n");
        }
        String script = s.toString();

        OutputStreamWriter writer = null;
        // The same encoding is named as the charset of the generated page and script tag below, so
        // the browser decodes the .js as it was written.
        if (encoding != null) {
            writer = new OutputStreamWriter(new FileOutputStream(tempjs), encoding);
        }
        else {
            writer = new OutputStreamWriter(new FileOutputStream(tempjs));
        }
        writer.write(script, 0, script.length());
        writer.flush();
        writer.close();

        FileOutputStream fos = new FileOutputStream(tempscr);
        BufferedOutputStream bs = new BufferedOutputStream(fos);
        PrintStream pr = new PrintStream(bs);

        String s2 = "Internet Explorer";
        if (safari) {
            s2 = "Safari";
        }
        log.debug("Browser name: " + s2);

        pr.println("tell application \"" + s2 + "\"");
        command = "do script ";

        // The default path uses "do script" with a localhost file URL. With safari the command is
        // "do JavaScript", aimed at the front window, and the URL has an empty host.
        String tempFolderUrl = "file://localhost/private/tmp/";
        if (safari) {
            pr.println("set this_item to the front window");
            command = "do JavaScript";
            tempFolderUrl = "file:///private/tmp/";
        }
        // The command opens a 1-by-1 window named eljSubmit, writes into it a page whose script
        // tag loads the temporary .js, then closes it. The backslash runs nest the quotes through
        // the Java, AppleScript and JavaScript string layers.
        s2 = command + "\"var win = window.open(\\\"\\\", \\\"eljSubmit\\\", \\\"toolbar=no,location=no,directories=no,status=no,menubar=no,scrollbars=no,resizable=no,width=1,height=1\\\"); win.document.write(\\\"<html><head><meta http-equiv=\\\\\\\"Content-Type\\\\\\\" content=\\\\\\\"text/html; charset=" + encoding + "\\\\\\\"></head><body><script charset=\\\\\\\"" + encoding + "\\\\\\\" language=\\\\\\\"JavaScript\\\\\\\" src=\\\\\\\"" + tempFolderUrl + tempjs.getName() + "\\\\\\\"></script></body></html>\\\");win.document.close();win.close();\"";
        if (safari) {
            s2 = s2 + " in the document of this_item";
        }
        pr.println(s2);
        pr.println("end tell");
        pr.flush();
        pr.close();
        log.debug("Storing source.");

        try {
            sendCallback(output, safari, ingeniux, tempscr);
        }
        catch (Exception ex) {
            log.error("Failed to send callback to the browser.", ex);
            // Nothing will run the scripts, so they are removed here.
            tempjs.delete();
            tempscr.delete();
            // Rethrowing lets runScripts report false, and these files never reach the removal
            // set.
            throw ex;
        }

        return temp;
    }

    private static void sendCallback(OutputStream output, boolean safari, boolean ingeniux, File script) throws Exception {
        // Uses the platform default charset and flushes so the command reaches the shell now
        // rather than staying buffered.
        output.write(("/usr/bin/osascript " + script.toString() + "\n").getBytes());
        // Safari outside Ingeniux gets the command a second time
        if (safari && !ingeniux) {
            output.write(("/usr/bin/osascript " + script.toString() + "\n").getBytes());
        }
        output.flush();
    }

}
