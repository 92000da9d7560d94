package com.lorvoria.editlive.osx;

import com.lorvoria.editlive.applet.EditLiveBaseApplet;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EditorEvent;
import com.lorvoria.editlive.java2.UrlUtils;
import com.lorvoria.editlive.java2.editor.customproperties.CustomAction;

import java.awt.event.ComponentEvent;
import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 * <p> Description: The java applet component of a wysiwyg editor </p>
 *
 */
public class EditLiveJava
        extends EditLiveBaseApplet {

    private Log log4 = null;

    private boolean autoSave = true;

    private boolean saveOnExit = false;

    private OutputStream shellOutput;
    private Process shell;

    public EditLiveJava() {
    }

    /**
     * Called when the applet is created
     */
    public void init() {
        super.init();
        log4 = LogFactory.getLog("com.lorvoria.editlive.osx.EditLiveJava");
    }

    protected void startEditor() {
        super.startEditor();
    }

    protected void loadDocument() {

        try {
            shell = AppleScriptRunner.newShell();
            shellOutput = shell.getOutputStream();
            getCommandHandler().setOutputStream(shellOutput);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        super.loadDocument();
    }

    protected void readParameters() {
        if (getParameter("JSWindowLoc") != null) {
            getCommandHandler().setUserObject(UrlUtils.decodeParameter(getParameter("JSWindowLoc")).toString());
        }
        super.readParameters();
        return;
    }

    /**
     * Custom button functionality for OS X version: uploads images,
     * or parses the button function and registers it as a command
     *
     * @param s the button action
     */
    public void performAction(String s) {
        log4.trace("Perform custom action: " + s);

        if (s.startsWith("customaction:uploadImages:")) {
            log4.debug("Upload images.");
            getCommandHandler().setEditorText(processContent(getCommandHandler().getEditorText()));
            if (!s.substring("customaction:uploadImages:".length()).equalsIgnoreCase("undefined")) {
                getCommandHandler().dispatchEvent(new EditorEvent(this, 82, s.substring("customaction:uploadImages:".length()), 0));
            }
        }
        else {
            if (!s.equals("")
                    ) {
                log4.debug("Action: " + s
                        );
                CustomAction action = CustomAction.parseCustomAction(this, s);
                getCommandHandler().registerCommand(action);
            }
            else {
                log4.debug("No action.");
            }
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

            if (EditorCommandHandler.isIngeniux) {
                AppleScriptRunner.runHtmlScript(getCommandHandler(), getCommandHandler().getEditorText());
                return;
            }

            String appletName = getAppletName();
            if (getAppletName().endsWith("_elj")) {
                appletName = getAppletName().substring(0, getAppletName().length() - 4);
            }

            String content = getCommandHandler().getEditorText();

            if (getCommandHandler().getOutputMode().equalsIgnoreCase("true") ||
                    (!getCommandHandler().isRecordingFlag() &&
                            getCommandHandler().getOutputMode().equals("auto") &&
                            content.toLowerCase().indexOf("<body") >= 0 &&
                            content.toLowerCase().indexOf("</body") >= 0)) {
                content = content.substring(content.toLowerCase().indexOf("<body"));
                content = content.substring(content.toLowerCase().indexOf(">") + 1);
                content = content.substring(0, content.toLowerCase().indexOf("</body"));
                content = content.trim();
                if (content.equalsIgnoreCase("<p>&nbsp;</p>") || content.equalsIgnoreCase("<p>&#160;</p>")) {
                    content = "";
                }
            }

            content = processContent(content);

            String scripts[] = new String[2];
            StringBuffer s = new StringBuffer();
            s.append("setFormValue(\"");
            s.append(appletName);
            s.append("\",\"");
            EditorCommandHandler.escapeJavaScriptString(content, s);
            s.append("\")");
            scripts[0] = s.toString();

            s = new StringBuffer();
            content = getCommandHandler().getEditorContent();
            s.append("setFormValue(\"");
            appletName = getAppletName();
            if (getAppletName().endsWith("_elj")) {
                appletName = getAppletName().substring(0, getAppletName().length() - 4);
                appletName += "_styles";
            }
            s.append(appletName);
            s.append("\",\"");
            EditorCommandHandler.escapeJavaScriptString(content, s);
            s.append("\")");
            scripts[1] = s.toString();

            if (!AppleScriptRunner.runScripts(getCommandHandler(), scripts)) {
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

    public void submitForm() {
        if (EditorCommandHandler.isIngeniux) {
            return;
        }
        log4.debug("Calling submit");
        if (AppleScriptRunner.runScript(getCommandHandler(), "EditLiveCommonStatic_submitFunction()")) {
            log4.debug("Submit called.");
        }
        else {
            log4.error("Failed to call submit.");
        }
        log4.debug("Submit called");
    }

    public void componentShown(ComponentEvent e) {
        if (shell == null && shellOutput == null) {
            synchronized (com.lorvoria.editlive.java2.AppletList.lock) {
                try {
                    String s[] = {"/bin/tcsh", "-f"};
                    shell = Runtime.getRuntime().exec(s);
                    shellOutput = shell.getOutputStream();
                    getCommandHandler().setOutputStream(shellOutput);
                }
                catch (Exception ex) {
                    log4.fatal("Failed to restart shell.", ex);
                }
            }
        }
        com.lorvoria.editlive.java2.AppletList.register2(this, getPageId());
    }

    public void componentHidden(ComponentEvent e) {

        com.lorvoria.editlive.java2.AppletList.unregister(this, getPageId());
        getCommandHandler().deleteTempFiles();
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
