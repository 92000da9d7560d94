/*
 * Runs a set of accessibility checks over a Swing text document's element tree and collects the
 * errors they report. checkDocument first refreshes each check's settings from the config. It then
 * walks every root element depth-first, parent before children, asking each check about each
 * element. Finally each check adds its document-level errors through endDocument. The charset,
 * outside-body flag and document manager are captured once and passed unchanged to every check
 * call.
 */
package com.lorvoria.editlive.plugins.accessibility.dialog;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.plugins.accessibility.checks.AccessibilityCheck;
import com.lorvoria.editlive.plugins.accessibility.checks.AccessibilityError;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;

public class AccessibilityChecker {
    private final AccessibilityCheck[] _tests;
    private final String encoding;
    private final boolean checkingOutsideBody;
    private final ConfigItem config;
    private final DocumentManager documentManager;

    public AccessibilityChecker(DocumentManager documentManager, boolean checkOutsideBody, ConfigItem config, AccessibilityCheck[] checks) {
        this.documentManager = documentManager;
        this.encoding = documentManager.getCharset();
        this.checkingOutsideBody = checkOutsideBody;
        this.config = config;
        this._tests = checks;
    }

    /**
     * Convenience form for running a single check; it wraps the check in a one-element array.
     */
    public AccessibilityChecker(DocumentManager manager, AccessibilityCheck test, boolean checkOutsideBody, ConfigItem config) {
        this(manager, checkOutsideBody, config, new AccessibilityCheck[]{test});
    }

    public List<AccessibilityError> checkDocument(Document doc) throws BadLocationException {
        for (AccessibilityCheck test : _tests) {
            // Settings are refreshed before any element is visited, so every element is judged
            // with the current config.
            test.updateSettingsFromConfig(config);
        }
        final List<AccessibilityError> errors = new ArrayList<AccessibilityError>();
        javax.swing.text.Element[] roots = doc.getRootElements();
        for (javax.swing.text.Element root : roots) {
            checkElement(root, errors);
        }
        // endDocument runs only after the whole tree has been walked. Its errors are therefore
        // appended after all per-element errors.
        for (AccessibilityCheck _test : _tests) {
            errors.addAll(_test.endDocument(documentManager, encoding, checkingOutsideBody));
        }
        return errors;
    }

    /**
     * Pre-order recursion: an element is checked before its children. Recursion depth follows the
     * element nesting.
     */
    private void checkElement(Element el, List errors) throws BadLocationException {
        runChecks(el, errors);

        for (int i = 0; i < el.getElementCount(); i++) {
            checkElement(el.getElement(i), errors);
        }
    }

    private void runChecks(Element el, List errors) throws BadLocationException {
        // For one element, errors are grouped by check in array order.
        for (AccessibilityCheck _test : _tests) {
            errors.addAll(_test.checkElement(el, documentManager, encoding, checkingOutsideBody));
        }

    }
}
