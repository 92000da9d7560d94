/*
 * Adapts the editor applet to macOS, where it reaches the hosting page only through
 * AppleScriptRunner. A tcsh shell is started in loadDocument, restarted in componentShown and told
 * to exit in componentHidden. Its stdin is the stream the runner writes osascript commands to.
 * Temp files the runner creates collect in tempFiles until the component is hidden. storeSource,
 * submitForm and raiseEvent for action 338 turn editor work into page JavaScript calls. In the CMS
 * host that isIngeniux detects, content goes in as HTML instead and submit does nothing.
 */
package com.lorvoria.editlive.osx;

import com.lorvoria.editlive.applet.EditLiveBaseApplet;
import com.lorvoria.editlive.applet.JSFunctionCall;
import com.lorvoria.editlive.applets.JSSerializer;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.UrlUtils;
import com.lorvoria.editlive.java2.editor.customactions.CustomAction;

import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.util.core.StringUtils;

/**
 *
 * <p> Description: The java applet component of a wysiwyg editor </p>
 *
 */
public class EditLiveJava
        extends EditLiveBaseApplet {

    /**
     * Set in init, so the methods that log need init to have run first.
     */
    private Log log = null;

    /**
     * Neither flag is reassigned in this class, so storeSource always goes on to storeSource2.
     */
    private boolean autoSave = true;

    private boolean saveOnExit = false;

    /**
     * Both are null between componentHidden and the next componentShown; a runner call made then
     * fails on the null stream and reports false.
     */
    private OutputStream shellOutput;
    private Process shell;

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
        log = LogFactory.getLog("com.lorvoria.editlive.osx.EditLiveJava");
    }

    protected void startEditor() {
        super.startEditor();
    }

    protected void loadDocument() {

        try {
            // A failed start is only printed, leaving both fields null so the next componentShown
            // tries again.
            shell = AppleScriptRunner.newShell();
            shellOutput = shell.getOutputStream();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        super.loadDocument();
    }

    protected void readParameters() {
        if (getParameter("JSWindowLoc") != null) {
            // The decoded JSWindowLoc text becomes the command handler's user object, which
            // getUserObject casts back to String as the page object path for buildScripts.
            getCommandHandler().setUserObject(UrlUtils.decode(getParameter("JSWindowLoc")));
        }
        super.readParameters();
        return;
    }

    // What AppleScriptRunner reads to reach the page: the shell, the JSWindowLoc page object, the
    // output charset and the page address.

    OutputStream getOutputStream() {
        return shellOutput;
    }

    String getUserObject() {
        return (String) getCommandHandler().getUserObject();
    }

    String getEncoding() {
        return getCommandHandler().getOutputCharset();
    }

    URL getPageUrl() {
        return getDocumentBase();
    }

    /**
     * True for Safari inside Ingeniux CMS, as the UserAgent parameter tells.
     */
    boolean isIngeniux() {
        // A missing parameter counts as empty. Both words must appear in any case, and the value
        // is recomputed on every call.
        String agent = getParameter("UserAgent") == null ? "" : UrlUtils.decode(getParameter("UserAgent")).toLowerCase();
        return agent.indexOf("safari") >= 0 && agent.indexOf("ingeniux") >= 0;
    }

    void scheduleFileRemoval(File file) {
        tempFiles.add(file);
    }

    /**
     * Failed deletions are ignored and the set is cleared anyway, so each file gets one attempt.
     */
    private void deleteTempFiles() {
        for (Iterator it = tempFiles.iterator(); it.hasNext(); ) {
            ((File) it.next()).delete();
        }
        tempFiles.clear();
    }

    /**
     * Custom button functionality for OS X version: uploads images,
     * or parses the button function and sends it to the editor as a custom action event
     *
     * @param s the button action
     */
    public void performAction(String s) {
        log.trace("Perform custom action: " + s);

        // Images are processed whatever the suffix. "customaction:uploadImages:done" then
        // broadcasts event 82 carrying "done", while a suffix of "undefined" in any case sends no
        // event.
        if (s.startsWith("customaction:uploadImages:")) {
            log.debug("Upload images.");
            processContent();
            if (!s.substring("customaction:uploadImages:".length()).equalsIgnoreCase("undefined")) {
                getCommandHandler().broadcastEvent(new TextEvent(this, 82, s.substring("customaction:uploadImages:".length()), 0));
            }
        }
        else {
            if (!s.equals("")
                    ) {
                log.debug("Action: " + s
                        );
                getCommandHandler().broadcastEvent(CustomAction.eventFor(this, s));
            }
            else {
                log.debug("No action.");
            }
        }
    }

    /**
     * Calls to page JavaScript (such as the answer of a getBody custom action) go through
     * AppleScript, as the other page calls of this applet do.
     */
    public void raiseEvent(TextEvent event) {
        if (event.getActionCommand() == 338) {
            JSFunctionCall function = (JSFunctionCall) event.getExtraObject();
            // Builds the function name followed by its serialized parameters in parentheses. The
            // runner adds the page object prefix, and the event still goes on to the base class
            // afterwards.
            StringBuffer script = new StringBuffer(function.getFunctionName()).append('(');
            new JSSerializer().serializeParameters(function.getFunctionParameters(), script);
            AppleScriptRunner.runScript(this, script.append(')').toString());
        }
        super.raiseEvent(event);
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

            // In the CMS host the whole source goes in as HTML, skipping image processing, body
            // extraction and the styles field.
            if (isIngeniux()) {
                AppleScriptRunner.runHtmlScript(this, getCommandHandler().getSourceAll());
                return;
            }

            String appletName = getAppletName();
            // A trailing "_elj" is cut, so applet "body_elj" writes form field "body" and, below,
            // "body_styles".
            if (getAppletName().endsWith("_elj")) {
                appletName = getAppletName().substring(0, getAppletName().length() - 4);
            }

            // Local images are uploaded first, so the page receives their new links.
            String content = processContent();

            // The body is cut out when returnBodyOnly is "true", or when it is "auto" with no head
            // included and both tags present. Example: "<html><BODY x> <p>Hi</p> </body></html>"
            // drops everything through the first ">" after "<body", then everything from "</body",
            // and trims to "<p>Hi</p>". Lowercasing that keeps length keeps the indexes valid on
            // the original text. With "true" and no body tag, substring throws and the catch logs
            // it, so nothing is stored.
            if (getCommandHandler().getReturnBodyOnly().equalsIgnoreCase("true") ||
                    (!getCommandHandler().isHeadIncluded() &&
                            getCommandHandler().getReturnBodyOnly().equals("auto") &&
                            StringUtils.toLowerCaseKeepingLength(content).indexOf("<body") >= 0 &&
                            StringUtils.toLowerCaseKeepingLength(content).indexOf("</body") >= 0)) {
                content = content.substring(StringUtils.toLowerCaseKeepingLength(content).indexOf("<body"));
                content = content.substring(content.indexOf(">") + 1);
                content = content.substring(0, StringUtils.toLowerCaseKeepingLength(content).indexOf("</body"));
                content = content.trim();
                // A lone empty paragraph counts as no content.
                if (content.equalsIgnoreCase("<p>&nbsp;</p>") || content.equalsIgnoreCase("<p>&#160;</p>")) {
                    content = "";
                }
            }

            // Content and styles go out as two calls in one runScripts batch, so they share one
            // .js file and one osascript run.
            String scripts[] = new String[2];
            StringBuffer s = new StringBuffer();
            s.append("setFormValue(\"");
            s.append(appletName);
            s.append("\",\"");
            new JSSerializer().escapeForJavaScript(content, s);
            s.append("\")");
            scripts[0] = s.toString();

            s = new StringBuffer();
            content = getCommandHandler().getStyles();
            s.append("setFormValue(\"");
            appletName = getAppletName();
            if (getAppletName().endsWith("_elj")) {
                appletName = getAppletName().substring(0, getAppletName().length() - 4);
            }
            appletName += "_styles";
            s.append(appletName);
            s.append("\",\"");
            new JSSerializer().escapeForJavaScript(content, s);
            s.append("\")");
            scripts[1] = s.toString();

            if (!AppleScriptRunner.runScripts(this, scripts)) {
                log.fatal("Failed to store source.");
            }
            else {
                log.debug("Source stored");
            }

            log.debug("Source stored");

        }
        catch (Exception ex) {
            log.fatal("Error while running AppleScript.", ex);
        }
    }

    public void submitForm() {
        // Does nothing in the CMS host; elsewhere it calls the page's submit function through the
        // runner.
        if (isIngeniux()) {
            return;
        }
        log.debug("Calling submit");
        if (AppleScriptRunner.runScript(this, "EditLiveCommonStatic_submitFunction()")) {
            log.debug("Submit called.");
        }
        else {
            log.error("Failed to call submit.");
        }
        log.debug("Submit called");
    }

    public void componentShown(ComponentEvent e) {
        // Restarts only when both fields are null, as after componentHidden or a failed start.
        // Holds AppletList.semaphore while launching the same tcsh command as newShell.
        if (shell == null && shellOutput == null) {
            synchronized (com.lorvoria.editlive.java2.AppletList.semaphore) {
                try {
                    String s[] = {"/bin/tcsh", "-f"};
                    shell = Runtime.getRuntime().exec(s);
                    shellOutput = shell.getOutputStream();
                }
                catch (Exception ex) {
                    log.fatal("Failed to restart shell.", ex);
                }
            }
        }
        com.lorvoria.editlive.java2.AppletList.register(this);
    }

    public void componentHidden(ComponentEvent e) {

        // Deregisters and deletes temp files before asking the shell to exit. If writing "exit"
        // fails, the process is destroyed; both fields are then cleared so componentShown starts a
        // new shell.
        com.lorvoria.editlive.java2.AppletList.deregister(this);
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
