/*
 * Responds to editor events that ask for the accessibility report by running a fixed set of rule
 * checks over the editor's document and showing the results in a dialog. raiseEvent filters on the
 * command and a license condition. showReport then builds one checker from the bean's document
 * manager and configuration, runs it, and opens the dialog. It also attaches a document listener
 * that receives both the dialog and that same checker. All editor state comes from the bean; the
 * listener keeps no other field.
 */
package com.lorvoria.editlive.plugins.accessibility;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.plugins.accessibility.ui.AccessibilityChecker;
import com.lorvoria.editlive.plugins.accessibility.ui.AccessibilityResultsDialog;
import com.lorvoria.editlive.plugins.accessibility.ui.ResultsDocumentListener;
import com.lorvoria.editlive.plugins.accessibility.rules.AccessibilityCheck;
import com.lorvoria.editlive.plugins.accessibility.rules.CheckResult;
import com.lorvoria.editlive.plugins.accessibility.rules.ElementTypeCheck;
import com.lorvoria.editlive.plugins.accessibility.rules.EmphasisCheck;
import com.lorvoria.editlive.plugins.accessibility.rules.EventHandlerCheck;
import com.lorvoria.editlive.plugins.accessibility.rules.FrameElementCheck;
import com.lorvoria.editlive.plugins.accessibility.rules.DocumentEndCheck;
import com.lorvoria.editlive.plugins.accessibility.rules.HtmlRootCheck;
import com.lorvoria.editlive.plugins.accessibility.rules.ImageAltCheck;
import com.lorvoria.editlive.plugins.accessibility.rules.ImageMapCheck;
import com.lorvoria.editlive.plugins.accessibility.rules.InlineStyleCheck;
import com.lorvoria.editlive.plugins.accessibility.rules.LabelCheck;
import com.lorvoria.editlive.plugins.accessibility.rules.LinkCheck;
import com.lorvoria.editlive.plugins.accessibility.rules.ListCheck;
import com.lorvoria.editlive.plugins.accessibility.rules.MissingTitleCheck;
import com.lorvoria.editlive.plugins.accessibility.rules.ObjectCheck;
import com.lorvoria.editlive.plugins.accessibility.rules.ObsoleteElementCheck;
import com.lorvoria.editlive.plugins.accessibility.rules.TableHeaderCheck;
import com.lorvoria.editlive.plugins.accessibility.rules.VideoCheck;
import com.lorvoria.either.Option2;
import com.lorvoria.components.ComponentFactory;

import java.awt.Frame;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTML;

public final class AccessibilityEventListener implements EventListener {

  private static final Log log = LogFactory.getLog(AccessibilityEventListener.class);

  private final ELJBean bean;

  public AccessibilityEventListener(ELJBean bean) {
    this.bean = bean;
  }

  @Override
  public final void raiseEvent(final TextEvent evt) {
    // Command 283 or a raise-event action named Accessibility triggers the report; the event is
    // marked handled before the license test, so it is consumed even when no report is shown.
    if (evt.getActionCommand() == 283 || evt.isRaiseEventAction("Accessibility")) {
      evt.setHandled(true);
      // Outside applet mode this stays true and the report always opens; as an applet, only an
      // integrationType parameter equal to IBM in any case also demands an enterprise-edition
      // license, so integrationType=ibm without that license shows nothing.
      boolean licenseCheck = true;
      if (bean.isEditorRunningAsApplet()) {
        final boolean ibm = "IBM".equalsIgnoreCase(bean.getAppletParameters().get("integrationType"));
        licenseCheck = !ibm || bean.isLicensedForEnterpriseEdition(true);
      }
      if (licenseCheck) {
        showReport();
      }
    }
  }

  /**
   * Returns the shown dialog, or none when reading the document throws BadLocationException;
   * raiseEvent ignores the returned value.
   */
  private Option2<AccessibilityResultsDialog> showReport() {
    final JTextPane editorPane = bean.getEditorPane();
    DocumentManager docMgr = bean.getDocumentManager();
    ConfigItem config = bean.getConfig();
    // The document manager gives this flag as a string; parseBoolean yields true only for true in
    // any case, and false for anything else, null included.
    boolean returnBodyOnly = Boolean.parseBoolean(docMgr.getReturnBodyOnly());
    try {
      // The declared custom label tag is handed to LabelCheck, the only check here built with an
      // argument.
      HTML.Tag labelTag = bean.getCustomTagController().getDeclaredCustomTag("label");
      AccessibilityChecker checker = new AccessibilityChecker(
              docMgr, returnBodyOnly, config,
              new AccessibilityCheck[]{
                      new ImageAltCheck(),
                      new ObjectCheck(),
                      new HtmlRootCheck(),
                      new EventHandlerCheck(),
                      new InlineStyleCheck(),
                      new TableHeaderCheck(),
                      new ImageMapCheck(),
                      new EmphasisCheck(),
                      new DocumentEndCheck(),
                      new ObsoleteElementCheck(),
                      new LinkCheck(),
                      new LabelCheck(labelTag),
                      new MissingTitleCheck(),
                      new ElementTypeCheck(),
                      new FrameElementCheck(),
                      new VideoCheck(),
                      new ListCheck()
              });
      final List<CheckResult> results = checker.check(editorPane.getDocument());
      Frame parent = JOptionPane.getFrameForComponent(editorPane);
      AccessibilityResultsDialog dialog = new AccessibilityResultsDialog(bean.getEventBroadcaster(), editorPane,
              parent, results, config, bean.getLorvoriaRegistry());

      // Added after the dialog is built so the listener receives both the dialog and the checker
      // that produced the first results.
      editorPane.getDocument().addDocumentListener(new ResultsDocumentListener(dialog, checker));

      ComponentFactory.applyDefaults(dialog);
      dialog.setVisible(true);

      return Option2.some(dialog);
    } catch (BadLocationException e) {
      log.error("Failed to create accessibility report.", e);
      return Option2.<AccessibilityResultsDialog>none();
    }
  }
}
