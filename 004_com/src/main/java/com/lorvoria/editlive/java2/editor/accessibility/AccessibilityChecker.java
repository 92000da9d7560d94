/*
 * Runs a fixed set of accessibility checks over an HTML document and collects every finding in one
 * list. It walks each root's element tree depth-first and asks every check about every element. It
 * then lets every check add end-of-document findings. displayReport shows the result in a report
 * dialog and registers a listener that reruns the full check on each document change while the
 * dialog is visible, and unregisters itself on the first change after the dialog is hidden. The
 * listener reuses the same checker, so the same check instances serve every rerun.
 */
package com.lorvoria.editlive.java2.editor.accessibility;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.accessibility.checks.AltTagsCheck;
import com.lorvoria.editlive.java2.editor.accessibility.checks.ColorCheck;
import com.lorvoria.editlive.java2.editor.accessibility.checks.DeprecatedTagsCheck;
import com.lorvoria.editlive.java2.editor.accessibility.checks.FormChecks;
import com.lorvoria.editlive.java2.editor.accessibility.checks.HeadingChecker;
import com.lorvoria.editlive.java2.editor.accessibility.checks.ImageMapCheck;
import com.lorvoria.editlive.java2.editor.accessibility.checks.LogicalEmphasisCheck;
import com.lorvoria.editlive.java2.editor.accessibility.checks.ManualChecks;
import com.lorvoria.editlive.java2.editor.accessibility.checks.MetaDataCheck;
import com.lorvoria.editlive.java2.editor.accessibility.checks.MultimediaCaptionCheck;
import com.lorvoria.editlive.java2.editor.accessibility.checks.NewWindowCheck;
import com.lorvoria.editlive.java2.editor.accessibility.checks.RelativeSizeCheck;
import com.lorvoria.editlive.java2.editor.accessibility.checks.RepeatedLinksCheck;
import com.lorvoria.editlive.java2.editor.accessibility.checks.ScriptCheck;
import com.lorvoria.editlive.java2.editor.accessibility.checks.StylesheetCheck;
import com.lorvoria.editlive.java2.editor.accessibility.checks.TableCheck;
import com.lorvoria.editlive.java2.editor.accessibility.checks.TimeSensitiveChangesCheck;
import com.lorvoria.editlive.util.UIUtils;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;

/**
 * Main accessibility checking class. Send this class a document and it will
 * run all accessibility checks over it and return a report listing the failures
 * found.
 */
public class AccessibilityChecker {
    
    /**
     * Shared by the static report method and the listener to log failed checks.
     */
    private static final Log log = LogFactory.getLog(AccessibilityChecker.class);
    
    /**
     * The checks actually run. The constructor points it at the same array as _allTests; nothing
     * is copied.
     */
    private AccessibilityCheck[] _tests;
    /**
     * The array order decides the order errors are appended, both per element and at the end of
     * the document. Because this is an instance field, every checker builds its own check objects.
     */
    private AccessibilityCheck[] _allTests = {new AltTagsCheck(),
                                              new MultimediaCaptionCheck(),
                                              new ColorCheck(),
                                              new ScriptCheck(),
                                              new StylesheetCheck(),
                                              new TableCheck(),
                                              new ImageMapCheck(),
                                              new RelativeSizeCheck(),
                                              new LogicalEmphasisCheck(),
                                              new HeadingChecker(),
                                              new TimeSensitiveChangesCheck(),
                                              new NewWindowCheck(),
                                              new DeprecatedTagsCheck(),
                                              new RepeatedLinksCheck(),
                                              new FormChecks(),
                                              new MetaDataCheck(),
                                              new ManualChecks()
                                              };

    /**
     * Passed unchanged to every checkElement and endDocument call.
     */
    private String _encoding;

    /**
     * If the first check throws BadLocationException, the failure is only logged: no dialog is
     * shown and no listener is registered.
     */
    public static void displayReport(EditorCommandHandler edCommand, Frame parent, String encoding, LorvoriaHTMLDocument doc) {
        try {
            AccessibilityChecker checker = new AccessibilityChecker(encoding);
            List errors = checker.checkDocument(doc);
            AccessibilityReportDialog dialog = new AccessibilityReportDialog(edCommand, parent, errors);
            // The listener is added only after the dialog holds the initial errors, so every later
            // edit replaces that list through setErrors.
            doc.addDocumentListener(new DocumentRechecker(dialog, checker));
            UIUtils.positionDialog(dialog);
            dialog.show();
        } catch(BadLocationException ble) {
            log.error("Failed to create accessibility report.", ble);
        }
    }

    /**
     * Constructor for the AccessibilityChecker object
     *
     * @param encoding   Encoding passed on to each check.
     */
    public AccessibilityChecker(String encoding) {
        this._encoding = encoding;
        // Both fields now refer to one array, so changing an element of either one changes the
        // checks that are run.
        this._tests = _allTests;
    }

    /**
     * Performs all accessibility on the document. Returns the list of errors
     * found when running the checks.
     * @param bdoc   Document to be checked
     * @return       List of AccessibilityErrors
     */
    public List/*AccessibilityError*/ checkDocument(LorvoriaHTMLDocument bdoc)
                                  throws BadLocationException {

        // A fresh list is built on each call, so a recheck never keeps errors from the previous
        // run.
        List/*AccessibilityError*/ errors = new ArrayList();

        // A document can have more than one root, and each root is walked in turn.
        Element[] roots = bdoc.getRootElements();
        for(int i = 0; i < roots.length; i++) {
            checkElement(roots[i], errors);
        }

        // Run the end of document checks.
        for(int i = 0; i < _tests.length; i++) {
            // These run only after every element has been visited, so end-of-document errors
            // always follow all per-element errors.
            errors.addAll(_tests[i].endDocument(bdoc, _encoding));
        }

        return errors;
    }

    /**
     * Recurses over the entire document performing all checks on each element.
     */
    private void checkElement(Element el, List/*AccessibilityError*/ errors)
                      throws BadLocationException {
        // Pre-order traversal: an element is checked before its children. For a root with children
        // A and B, the order is root, then A and all its descendants, then B.
        runChecks(el, errors);

        // Leaves have zero children, so the recursion stops there; its depth equals the depth of
        // the element tree.
        for(int i = 0; i < el.getElementCount(); i++) {
            checkElement(el.getElement(i), errors);
        }
    }

    /**
     * Runs every check on the element.
     */
    private void runChecks(Element el, List/*AccessibilityError*/ errors)
                   throws BadLocationException {

        for(int i = 0; i < _tests.length; i++) {
            // Within one element, errors appear in the order of the _tests array.
            errors.addAll(_tests[i].checkElement(el, _encoding));
        }
    }

    /**
     * Keeps the report dialog in step with the document by redoing the whole check on every edit.
     */
    private static final class DocumentRechecker implements DocumentListener {

        private final AccessibilityReportDialog _dialog;
        private final AccessibilityChecker _checker;

        public DocumentRechecker(AccessibilityReportDialog dialog, AccessibilityChecker checker) {
            this._dialog = dialog;
            this._checker = checker;
        }

        /**
         * Removals, insertions and attribute changes are all handled the same way, by a full
         * recheck.
         */
        public void removeUpdate(DocumentEvent e) {
            recheckDocument(e);
        }

        public void insertUpdate(DocumentEvent e) {
            recheckDocument(e);
        }

        public void changedUpdate(DocumentEvent e) {
            recheckDocument(e);
        }

        private void recheckDocument(DocumentEvent e) {
            try {
                // The cast holds because displayReport only registers this listener on an
                // LorvoriaHTMLDocument.
                LorvoriaHTMLDocument doc = (LorvoriaHTMLDocument) e.getDocument();
                // The dialog's visibility bounds the listener's life: the first change after the
                // dialog is hidden unregisters it, so reshowing that dialog brings no more
                // updates.
                if(_dialog.isVisible()) {
                    List/*AccessibilityError*/ errors = _checker.checkDocument(doc);
                    _dialog.setErrors(errors);
                } else {
                    doc.removeDocumentListener(this);
                }
            } catch(BadLocationException ble) {
                // On failure, the dialog keeps the errors from the previous successful run.
                log.error("Failed to recheck document.", ble);
            }
        }
    }
}
