/*
 * Builds an application-modal dialog where the user types a custom size in pixels. create puts a
 * label, numeric text field and px suffix in a row at the top and adds the panel from
 * OkCancelDialog. The OK button starts disabled, and a document listener enables it only while the
 * text is non-empty and LengthParser accepts it. Pressing OK parses the text as an int and
 * broadcasts it as a custom DocumentRef event; the returned object wraps the packed, centred,
 * non-resizable dialog.
 */
package com.lorvoria.editlive.java2.editor.fontsize.dialog;

import com.lorvoria.components.ComponentFactory;
import com.lorvoria.dialog.OkCancelDialog;
import com.lorvoria.editlive.broadcast.Broadcaster;
import com.lorvoria.editlive.events.EventFactory;
import com.lorvoria.editlive.java2.editor.fontsize.DocumentRef;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.style.length.LengthParser;
import com.lorvoria.editlive.util.core.Assertions;
import com.lorvoria.editlive.util.view.NumericDocument;
import com.lorvoria.editlive.util.view.SwingUtil;
import com.lorvoria.h.c.a.Pair;

import net.miginfocom.swing.MigLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * A dialog for entering a custom font size.
 */
public final class SizeDialog {
  public final JDialog dialog;

  private SizeDialog(JDialog dialog) {
    this.dialog = dialog;
    new Marker();
  }

  public static SizeDialog create(Component parent, final Broadcaster broadcaster) {
    Assertions.notNull(parent);
    Assertions.notNull(broadcaster);

    JDialog delegate = ComponentFactory.createDialog(parent);

    final JTextField sizeField = ComponentFactory.createTextField(new NumericDocument(), "");

    JDialog dialogRef = delegate;
    ActionListener okListener = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event) {
        // Text such as 24 becomes DocumentRef.custom(24), which toEventValue converts before the
        // broadcaster sends it.
        int px = Integer.parseInt(sizeField.getText());
        DocumentRef size = DocumentRef.custom(px);
        broadcaster.broadcastEvent(EventFactory.create(DocumentRef.toEventValue(size)));
      }
    };
    final Pair<JPanel, JButton> pair = createPanelAndDecorateButton(dialogRef, okListener);

    Container contentPane = dialogRef.getContentPane();

    // Three MigLayout columns: the label and the px suffix keep their preferred width while the
    // text field grows to fill the rest.
    final JPanel panel = new JPanel(new MigLayout("", "[pref!][grow,fill][pref!]", ""));
    panel.add(ComponentFactory.createLabel(Languages.getString(260)));
    panel.add(sizeField, "growx");
    panel.add(ComponentFactory.createLabel("px"));

    contentPane.add(panel, BorderLayout.NORTH);
    dialogRef.getContentPane().add(pair.a, BorderLayout.SOUTH);

    sizeField.setName("sizeTextField");

    Document document = sizeField.getDocument();
    final JButton button = pair.b;
    // All three callbacks apply the same check, so the OK button follows the text after every
    // insert, removal or attribute change; empty text disables it without calling the parser.
    document.addDocumentListener(new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
        String s = sizeField.getText();
        button.setEnabled(!s.isEmpty() && LengthParser.parse(s).isValid());
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        String s = sizeField.getText();
        button.setEnabled(!s.isEmpty() && LengthParser.parse(s).isValid());
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
        String s = sizeField.getText();
        button.setEnabled(!s.isEmpty() && LengthParser.parse(s).isValid());
      }
    });

    // pack runs after all components are added so the dialog is sized to them before it is made
    // non-resizable and centred.
    SwingUtil.setApplicationModal(delegate);
    delegate.pack();
    delegate.setResizable(false);
    delegate.setTitle(Languages.getString(1622));
    ComponentFactory.centreDialog(delegate);
    return new SizeDialog(delegate);
  }

  private static Pair<JPanel, JButton> createPanelAndDecorateButton(JDialog dialog, ActionListener listener) {
    OkCancelDialog okCancelDialog = new OkCancelDialog(dialog);
    JPanel panel = okCancelDialog.createPanel();
    JButton okButton = okCancelDialog.getOkButton();
    // OK starts disabled because the field starts empty; the document listener added in create is
    // what enables it.
    okButton.setEnabled(false);
    okCancelDialog.addOkListener(listener);
    return Pair.of(panel, okButton);
  }

  public static final class Marker {}
}
