package com.lorvoria.editlive.osx;

import com.lorvoria.editlive.applets.JSObjectApplet;
import com.lorvoria.editlive.applets.JSSerializer;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.UrlUtils;

import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

/**
 *
 * <p> Description: The java applet component of a wysiwyg editor </p>
 *
 */
public class EditLiveJava
        extends JSObjectApplet {

    private Log log4 = null;

    private boolean autoSave = true;

    private boolean saveOnExit = false;

    private OutputStream shellOutput;
    private Process shell;

    /**
     * The JSWindowLoc parameter: the page object that AppleScript reaches the form functions through.
     */
    private String jsWindowLoc = "";

    /**
     * Temporary script files, deleted when the applet is hidden.
     */
    private final Set tempFiles = new HashSet();

    public EditLiveJava() {
    }

    /**
     * Called when the applet is created
     */
    public void init() {
        super.init();
        log4 = LogFactory.getLog("com.lorvoria.editlive.osx.EditLiveJava");
    }

    protected void doInit() {
        super.doInit();
    }

    protected void jbInit() {

        try {
            shell = AppleScriptRunner.newShell();
            shellOutput = shell.getOutputStream();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        super.jbInit();
    }

    protected void parseParams() {
        if (getParameter("JSWindowLoc") != null) {
            jsWindowLoc = UrlUtils.decode(getParameter("JSWindowLoc"));
        }
        super.parseParams();
        return;
    }

    OutputStream getOutputStream() {
        return shellOutput;
    }

    String getUserObject() {
        return jsWindowLoc;
    }

    String getEncoding() {
        return getEdCommand().getOutputCharset();
    }

    URL getPageUrl() {
        return getDocumentBase();
    }

    /**
     * True for Safari inside Ingeniux CMS, as the UserAgent parameter tells.
     */
    boolean isIngeniux() {
        String agent = getParameter("UserAgent") == null ? "" : UrlUtils.decode(getParameter("UserAgent")).toLowerCase();
        return agent.indexOf("safari") >= 0 && agent.indexOf("ingeniux") >= 0;
    }

    void scheduleFileRemoval(File file) {
        tempFiles.add(file);
    }

    private void deleteTempFiles() {
        for (Iterator it = tempFiles.iterator(); it.hasNext(); ) {
            ((File) it.next()).delete();
        }
        tempFiles.clear();
    }

    /**
     * Custom button functionality for OS X version: uploads images,
     * or performs the button's custom action
     *
     * @param s the button action
     */
    public void performAction(String s) {
        log4.trace("Perform custom action: " + s);

        if (s.startsWith("customaction:uploadImages:")) {
            log4.debug("Upload images.");
            uploadImages();
        }
        else {
            performCustomAction(s);
        }
    }

    public void storeSource() {
        if (autoSave || saveOnExit) {
            storeSource2();
        }
    }

    /**
     * Writes the editor content and its styles back into the page's form fields through AppleScript.
     */
    private void storeSource2() {

        try {

            if (isIngeniux()) {
                AppleScriptRunner.runHtmlScript(this, getEdCommand().getSourceAll());
                return;
            }

            String appletName = getAppletNameWithoutELJ();

            // 12: prepare for scripting
            getEdCommand().broadcastSimpleCustomEvent(12);
            String content = getSourceAccordingToReturnBodyOnlySetting();

            String scripts[] = new String[2];
            StringBuffer s = new StringBuffer();
            s.append("setFormValue(\"");
            s.append(appletName);
            s.append("\",\"");
            new JSSerializer().escapeForJavaScript(content, s);
            s.append("\")");
            scripts[0] = s.toString();

            s = new StringBuffer();
            content = getEdCommand().getStyles();
            s.append("setFormValue(\"");
            appletName = getAppletName();
            if (getAppletName().endsWith("_elj")) {
                appletName = getAppletName().substring(0, getAppletName().length() - 4);
                appletName += "_styles";
            }
            s.append(appletName);
            s.append("\",\"");
            new JSSerializer().escapeForJavaScript(content, s);
            s.append("\")");
            scripts[1] = s.toString();

            if (!AppleScriptRunner.runScripts(this, scripts)) {
                log4.fatal("Failed to store source.");
            }
            else {
                log4.debug("Source stored");
            }

            log4.debug("Source stored");

        }
        catch (Exception ex) {
            log4.fatal("Error while running AppleScript.", ex);
        }
    }

    public void callSubmit() {
        if (isIngeniux()) {
            return;
        }
        log4.debug("Calling submit");
        if (AppleScriptRunner.runScript(this, "EditLiveCommonStatic_submitFunction()")) {
            log4.debug("Submit called.");
        }
        else {
            log4.error("Failed to call submit.");
        }
        log4.debug("Submit called");
    }

    public void componentShown(ComponentEvent e) {
        if (shell == null && shellOutput == null) {
            synchronized (com.lorvoria.editlive.java2.AppletList.semaphore) {
                try {
                    String s[] = {"/bin/tcsh", "-f"};
                    shell = Runtime.getRuntime().exec(s);
                    shellOutput = shell.getOutputStream();
                }
                catch (Exception ex) {
                    log4.fatal("Failed to restart shell.", ex);
                }
            }
        }
        super.componentShown(e);
    }

    public void componentHidden(ComponentEvent e) {

        super.componentHidden(e);
        deleteTempFiles();
        try {
            shellOutput.write("exit\n".getBytes());
            shellOutput.flush();
            shellOutput.close();
        }
        catch (Exception ex) {
            shell.destroy();
            ex.printStackTrace();
        }
        shell = null;
        shellOutput = null;
    }

}
