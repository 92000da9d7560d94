package com.lorvoria.editlive.plugins.accessibility.dialog;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.util.List;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Listens to changes on a Document and requests a new check of accessibility errors when
 * required.
 */
public final class DocumentRechecker implements DocumentListener {

	/**
	 * The log is named after AccessibilityChecker, not this class.
	 */
	private final Log log = LogFactory.getLog(AccessibilityChecker[].class.getComponentType());

	private final AccessibilityReportDialog _dialog;
    private final AccessibilityChecker _checker;

    /**
     * Constructs a new rechecker.
     * @param dialog the dialog which will be notified when a new list of errors becomes
     * available
     * @param checker the checker used to find errors
     */
    public DocumentRechecker(AccessibilityReportDialog dialog, AccessibilityChecker checker) {
        _dialog = dialog;
        _checker = checker;
    }

    public void removeUpdate(DocumentEvent e) {
        recheckDocument(e);
    }

    public void insertUpdate(DocumentEvent e) {
        recheckDocument(e);
    }

    public void changedUpdate(DocumentEvent e) {
        recheckDocument(e);
    }

    /**
     * While the dialog is visible, every edit triggers a full recheck of the whole document. The
     * first event after the dialog is hidden detaches this listener, so it must be added again to
     * resume.
     */
    private void recheckDocument(DocumentEvent e) {
        try {
            final Document doc = e.getDocument();

            if (_dialog.isVisible()) {
                List errors = _checker.checkDocument(doc);
                _dialog.setErrors(errors);
            } else {
                // Unlisten to the document.
                doc.removeDocumentListener(this);
            }
        } catch (BadLocationException ex) {
            // On failure, the dialog keeps its previous error list.
            log.error("Failed to recheck document.", ex);
        }
    }
}
