/*
 * Opens the accessibility report dialog when the editor raises either the forced-check event or
 * the Accessibility action. Licensing is checked first, but it only matters when the editor runs
 * as an applet with a matching integrationType parameter. The report runs an AccessibilityChecker
 * over the pane's document, and a DocumentRechecker listener links later document changes to that
 * same checker and dialog.
 */
package com.lorvoria.editlive.plugins.accessibility;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.plugins.accessibility.checks.AccessibilityError;
import com.lorvoria.editlive.plugins.accessibility.dialog.AccessibilityCheckFactory;
import com.lorvoria.editlive.plugins.accessibility.dialog.AccessibilityChecker;
import com.lorvoria.editlive.plugins.accessibility.dialog.AccessibilityReportDialog;
import com.lorvoria.editlive.plugins.accessibility.dialog.DocumentRechecker;
import com.lorvoria.uitoolkit.JComponentFactory;

import java.awt.Frame;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;

/**
 * Encapsulation of the logic required to display the accessibility report button.
 */
public final class AccessibilityReportButton implements EventListener {

    private static final Log log = LogFactory.getLog(AccessibilityReportButton.class);
    private final ELJBean bean;

    public AccessibilityReportButton(final ELJBean bean) {
        this.bean = bean;
    }

    public void raiseEvent(TextEvent event) {
        // 283: forced accessibility check
        if (event.getActionCommand() == 283) {
            displayReportIfLicensed();
        } else if (event.isRaiseEventAction(AccessibilityReportPlugin.ACCESSIBILITY_REPORT_ACTION)) {
            displayReportIfLicensed();
        }
    }

    private void displayReportIfLicensed() {
        if (licensedToShowDialog()) {
            displayReport();
        }
    }

    /**
     * @return true if this plugin is allowed to display its dialog - on all clients except WCM, or if the WCM client is licensed.
     */
    private boolean licensedToShowDialog() {
        // Short-circuits, so the enterprise licence is only queried inside that integration.
        return !isRunningInWCM() || bean.isLicensedForEnterpriseEdition(true);
    }

    /**
     * @return true if wcm integration parameter is set.
     */
    private boolean isRunningInWCM() {
        return bean.isEditorRunningAsApplet() && "IBM".equalsIgnoreCase(bean.getAppletParameters().get("integrationType"));
    }

    private void displayReport() {
        JTextPane htmlPane = bean.getEditorPane();
        DocumentManager documentHelper = bean.getDocumentManager();
        ConfigItem config = bean.getConfig();

        // Decides whether the checker also looks at the document head, as derived by
        // parseCheckOutsideBody below.
        boolean contentIncludesHead = parseCheckOutsideBody(documentHelper);

        try {
            AccessibilityChecker checker = new AccessibilityChecker(documentHelper,
                    contentIncludesHead, config, new AccessibilityCheckFactory().getChecks());
            List<AccessibilityError> initialErrors = checker.checkDocument(htmlPane.getDocument());
            Frame accessDialogParent = JOptionPane.getFrameForComponent(htmlPane);

            final AccessibilityReportDialog dialog = new AccessibilityReportDialog(bean.getEventBroadcaster(), htmlPane,
                    accessDialogParent, initialErrors, config, bean.getLorvoriaRegistry());

            // Added after the initial check, so the first error list comes from the unchanged
            // document and later changes reach the same checker and dialog.
            htmlPane.getDocument().addDocumentListener(new DocumentRechecker(dialog, checker));
            JComponentFactory.positionDialog(dialog);
            dialog.setVisible(true);

        } catch (BadLocationException ble) {
            // A BadLocationException from any step in the try stops the report: it is logged and
            // no dialog is shown.
            log.error("Failed to create accessibility report.", ble);
        }
    }

    /**
     * Maps the return-body-only setting: "auto" defers to the document manager, "true" in any case
     * excludes the head, and any other value, null included, includes it.
     */
    private boolean parseCheckOutsideBody(final DocumentManager documentHelper) {
        final String bodyOnlyConfig = documentHelper.getReturnBodyOnly();
        boolean contentIncludesHead = true;
        if ("auto".equalsIgnoreCase(bodyOnlyConfig)) {
            contentIncludesHead = documentHelper.isHeadIncluded();
        } else {
            contentIncludesHead = !"true".equalsIgnoreCase(bodyOnlyConfig);
        }
        return contentIncludesHead;
    }
}
