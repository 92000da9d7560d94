/*
 * Runs a set of accessibility checks over a Swing document and gathers their results into one
 * list. check first configures every check, then walks each root element depth-first. At each
 * element it calls every check, and at the end it asks each check for its final results. The
 * charset and document manager are shared by all checks for every call.
 */
package com.lorvoria.editlive.plugins.accessibility.ui;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.plugins.accessibility.rules.AccessibilityCheck;
import com.lorvoria.editlive.plugins.accessibility.rules.CheckResult;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;

public class AccessibilityChecker {

    private final Charset charset;
    private final DocumentManager documentManager;
    private final boolean reportHidden;
    private final ConfigItem config;
    private final AccessibilityCheck[] checks;

    public AccessibilityChecker(DocumentManager documentManager, boolean reportHidden, ConfigItem config,
                                AccessibilityCheck[] checks) {
        this.documentManager = documentManager;
        // Charset.forName throws if the document manager's charset name is illegal or unsupported,
        // so a bad name makes construction fail.
        charset = Charset.forName(documentManager.getCharset());
        this.reportHidden = reportHidden;
        this.config = config;
        this.checks = checks;
    }

    /**
     * Starts a new accessibility check.
     *
     * @param rootDocument - Document to check against.
     * @return - List containing CheckResults of the check.
     */
    public final List<CheckResult> check(Document rootDocument) throws BadLocationException {
    // Configuration runs at the start of every check call, before any element is visited.
    for (AccessibilityCheck check : checks) {
      check.configure(config);
    }

    List<CheckResult> issues = new ArrayList<CheckResult>();
    for (Element e : rootDocument.getRootElements()) {
      collectIssues(e, issues);
    }
    // checkEnd runs only after the whole tree is walked, so its results come after all per-element
    // results.
    for (AccessibilityCheck check : checks) {
      issues.addAll(check.checkEnd(documentManager, reportHidden));
    }
    return issues;
  }

  private void collectIssues(Element element, final List<CheckResult> issues) throws BadLocationException {
    for (AccessibilityCheck accessibilityCheck : checks) {
      issues.addAll(accessibilityCheck.check(element, documentManager, charset, reportHidden));
    }

    // Depth-first order: an element's results from all checks come before those of its children,
    // and the recursion depth equals the tree depth.
    for (int i = 0; i < element.getElementCount(); i++) {
      collectIssues(element.getElement(i), issues);
    }
  }

}
