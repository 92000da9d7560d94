/*
 * Re-runs the accessibility check on every insert, remove or attribute change in a document and
 * pushes the new results into the dialog. While the dialog is hidden, the listener detaches itself
 * from the document instead, so it must be registered again to resume. A BadLocationException from
 * the check is logged, and the dialog keeps its previous results.
 */
package com.lorvoria.editlive.plugins.accessibility.ui;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.plugins.accessibility.rules.CheckResult;

import java.util.List;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * When the document changes, re-check the document, but only if the dialog
 * is visible; otherwise stop listening.
 */
public final class ResultsDocumentListener implements DocumentListener {

  private final Log log = LogFactory.getLog(AccessibilityChecker.class);

  private final AccessibilityChecker resultsFilter;

  private final AccessibilityResultsDialog dialog;

  public ResultsDocumentListener(AccessibilityResultsDialog dialog,
      AccessibilityChecker resultsFilter) {
    this.dialog = dialog;
    this.resultsFilter = resultsFilter;
  }

  @Override
  public void removeUpdate(DocumentEvent e) {
    recheck(e);
  }

  @Override
  public void insertUpdate(DocumentEvent e) {
    recheck(e);
  }

  @Override
  public void changedUpdate(DocumentEvent e) {
    recheck(e);
  }

  /**
   * All three notifications share this path, and the check runs on the event's own document rather
   * than a stored one.
   */
  private void recheck(DocumentEvent e) {
    try {
      Document doc = e.getDocument();
      if (dialog.isVisible()) {
        List<CheckResult> cms = resultsFilter.check(doc);
        dialog.setResults(cms);
      } else {
        doc.removeDocumentListener(this);
      }
    } catch (BadLocationException ex) {
      log.error("Failed to recheck document.", ex);
    }
  }
}
