/*
 * Opens a MathML equation editor for a new equation or for the one at the caret, and turns its
 * result into text inserted in the document. openEditor builds a renderer and an instance holding
 * the handler, license and config. It sets image mode and the target component, then pulls any
 * existing MathML out of the element and strips its ids. After checking for a license key it hands
 * the instance to MathMlSupport.showEditor. insert then broadcasts either the raw MathML or an img
 * tag pointing at a rendered temp file.
 */
package com.lorvoria.editlive.java2.editor.mathml;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.caret.CaretState;
import com.lorvoria.editlive.java2.editor.tags.Tag;
import com.lorvoria.editlive.java2.license.License;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.UrlUtils;
import com.lorvoria.editlive.util.ui.DialogUtils;
import com.lorvoria.editlive.ui.pane.EditorPane;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

public class MathMlEditor {
    private static final Log log = LogFactory.getLog(MathMlEditor.class);

    private final EditorCommandHandler handler;
    private XMLConfig config;
    private License license;
    private final MathImageRenderer imageRenderer;
    /**
     * component and imageMode are set only by openEditor after construction, and insert reads
     * both.
     */
    private Component component;
    private boolean imageMode;

    private MathMlEditor(
            EditorCommandHandler handler,
            License license,
            XMLConfig config,
            MathImageRenderer imageRenderer) {
        this.handler = handler;
        this.license = license;
        this.config = config;
        this.imageRenderer = imageRenderer;
    }

    /**
     * Strip any ephoxid's from MathML.
     *
     * This method is a little crippled, relying on the
     * ID naming convention.
     * @param in A string to remove ephoxids from (assumed to be formatted).
     * @return A string with ephoxids removed.
     */
    static String stripIds(String in) {
        // Copies the text between occurrences of ephoxid=" up to and including the closing quote,
        // dropping each attribute. Example: for <mi ephoxid="a1">x</mi>, idStart is 4 and idEnd is
        // 15, so "<mi " is appended and scanning resumes at 16, giving "<mi >x</mi>" with the
        // space before the attribute kept.
        int recentStart = 0;
        StringBuilder sb = new StringBuilder( 9 );
        int idStart, idEnd;
        while (recentStart < in.length() && in.indexOf("ephoxid=\"", recentStart) >= 0) {
            idStart = in.indexOf("ephoxid=\"", recentStart);
            idEnd = in.indexOf('\"', idStart + "ephoxid=\"".length());
            sb.append(in.substring(recentStart, idStart));
            recentStart = idEnd + 1;
        }
        // Appends the tail after the last removed attribute, or the whole input when none was
        // found.
        if (recentStart < in.length()) {
            sb.append(in.substring(recentStart));
        }
        log.debug("MathML: " + sb);
        return sb.toString();
    }

    final void insert(Object source) {
        String rawMathML = MathMlSupport.getFormattedMathML(source);
        // Null or empty MathML from the editor inserts nothing.
        if (rawMathML != null && !rawMathML.isEmpty()) {
            String filename = "";
            final String mathMLFinal;
            if (imageMode) {
                try {
                    // The temp file is registered with the handler for deletion. The img tag
                    // carries the URL-encoded MathML in its mathml attribute, which
                    // isOnMathElement and openEditor look for; if rendering to file throws
                    // IOException, the error is logged and src stays empty.
                    File f = imageRenderer.renderToFile(rawMathML, component, new MathImageOptions(config));
                    handler.addFileForDeletion(f);
                    filename = f.toURI().toURL().toString();
                } catch (IOException e) {
                    log.error("Failed to create MathML Image.", e);
                }
                mathMLFinal = "<img src=\"" + filename + "\" " +
                        "mathml" + "=\"" + UrlUtils.encodeUri(rawMathML, handler.getCharset()) +
                        "\" >";
            } else {
                mathMLFinal = rawMathML;
            }
            broadcastText(source, mathMLFinal);
        }
    }

    private void broadcastText(Object source, String mathMLFinal) {
        // The whole text is URL-encoded with the handler's charset here, on top of the encoding
        // already applied to an img's mathml attribute.
        handler.broadcaster.broadcastEvent(new TextEvent(source, 82, UrlUtils.encodeUri(mathMLFinal, handler.getCharset()), 2));
    }

    public static void insertFromSelection(EditorCommandHandler handler, EditorPane editor) {

        if (MathMlSupport.load(handler, true)) {
            // Uses the element at the caret, so an equation already there is loaded into the
            // editor.
            Element elem = ((CaretState)editor.getCaret()).getElement();
            openEditor(handler, editor, elem);
        } else {
            log.error("No MathML editors available");
        }
    }

    public static void insertNew(EditorCommandHandler handler, EditorPane editor) {

        if (MathMlSupport.load(handler, true)) {
            // A null element makes openEditor start the editor with no MathML.
            openEditor(handler, editor, null);
        } else {
            log.error("No MathML editors available");
        }
    }

    private static void openEditor(
            final EditorCommandHandler handler,
            final EditorPane editor,
            Element elem) {

        MathImageRenderer r = new MathImageRenderer(MathMlSupport.getEquationComposerKey(
                handler.getLicense(), handler.getConfig()));
        MathMlEditor me = new MathMlEditor(handler, handler.getLicense(), handler.getConfig(), r);

        try {

            // Because 41 is sent in finally, it always follows 42, even when loading fails and the
            // exception propagates.
            me.handler.broadcaster.broadcastSimpleEvent(42);
            if (!MathMlSupport.load(me.handler, true)) {
                throw new IllegalStateException("No MathML Editors available.");
            }
        } finally {
            me.handler.broadcaster.broadcastSimpleEvent(41);
        }

        // Determine the mode
        me.imageMode = me.config.mathml_createEquationImage();
        me.component = editor;
        String editorMathml = null;
        if (elem != null) {

            AttributeSet a = elem.getAttributes();

            // An img carries its MathML in an attribute; otherwise look up
            // the original custom tag by the element's id.
            Object mathml = a.getAttribute("mathml");
            if (mathml == null) {
                Object id = a.getAttribute(HTML.Attribute.ID);
                // The stored custom tag text is wrapped in angle brackets to form the MathML given
                // to the editor.
                String originalMath = (String)me.handler.getCustomTagController().getCustomTags().get(id.toString());
                if (originalMath != null) {
                    editorMathml = "<" + originalMath + '>';
                }
            } else {
                // Decoded with the handler's charset, the same one insert uses when encoding this
                // attribute.
                editorMathml = UrlUtils.decodeUrl((String)mathml, me.handler.getCharset());
            }
            if (editorMathml != null) {
                editorMathml = stripIds(editorMathml);
            }
        }

        final MathMlEditor myme = me;
        log.debug("Attempting to use Equation Editor integration.");
        final String key = MathMlSupport.getWebEqKey(myme.license, myme.config);
        // A null key means the equation editor is not licensed; the user gets an error dialog and
        // no editor opens.
        if (key == null) {
            log.error("MathML is not included in the currently active license: " + me.license +
                    "\nCheck that " + "eqEditor" + "=\"true\" is included in the license element" +
                    " and that the equation editor option was chosen when purchasing.");
            JOptionPane.showMessageDialog(editor,
                    Languages.getString(1403),
                    Languages.getString(68),
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        final String documentationUrl = me.config.equationEditor_documentationUrl();
        log.debug("Documentation URL: " + documentationUrl);

        MathMlSupport.showEditor(DialogUtils.editPane(editor), editorMathml, key, me, documentationUrl);

    }

    public static boolean isOnMathElement(EditorPane editor) {
        CaretState caretState = (CaretState)editor.getCaret();
        Element selectedElem = caretState.getElement();
        if (selectedElem != null) {
            AttributeSet attr = selectedElem.getAttributes();
            // Tags are compared by identity with ==. An img counts only when it has a mathml
            // attribute, the form insert produces in image mode.
            if ((attr.getAttribute(AttributeSet.NameAttribute)) == Tag.MATH) {
                return true;
            }
            if (attr.getAttribute(AttributeSet.NameAttribute) == HTML.Tag.IMG) {
                if (attr.getAttribute("mathml") != null) {
                    return true;
                }
            }
        }
        return false;
    }
}
