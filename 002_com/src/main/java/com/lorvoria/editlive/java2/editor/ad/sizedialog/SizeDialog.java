/*
 * Builds a small dialog that asks for a width in pixels and broadcasts it as a text event. A
 * single text field sits above the standard button panel. A document listener keeps the OK button
 * enabled only while the text is non-empty and passes the positive-integer parser. Pressing OK
 * turns the text into a fixed ImageSizeSpec, resolves its width and sends that through the
 * supplied broadcaster as an indexed event. The caller receives only the finished JDialog and
 * decides when to show it.
 */
package com.lorvoria.editlive.java2.editor.ad.sizedialog;

import com.lorvoria.editlive.events.TextEventBroadcaster;
import com.lorvoria.editlive.events2.TextEventFactory;
import com.lorvoria.editlive.java2.editor.imagesize.ImageSizeSpec;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.numeric.NumberParsing;
import com.lorvoria.editlive.util.core.NullChecks;
import com.lorvoria.editlive.util.ui.DialogUtils;
import com.lorvoria.editlive.util.swing.FieldDocument;
import com.lorvoria.either.Pair;
import com.lorvoria.components.ComponentFactory;
import com.lorvoria.dialog.DialogButtons;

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

import net.miginfocom.swing.MigLayout;

public final class SizeDialog {

  /**
   * The fully built dialog. Nothing in create makes it visible, so the caller must show it.
   */
  public final JDialog dialog;

  /**
   * Only create calls this constructor, so every instance wraps a dialog that already has its
   * layout, listeners and title.
   */
  private SizeDialog(final JDialog dialog) {
    this.dialog = dialog;
    new Marker();
  }

  /**
   * Both arguments go through NullChecks.checkNotNull before any component is built. The
   * broadcaster is captured by the OK listener and is used on every click.
   */
  public static SizeDialog create(final Component parent, final TextEventBroadcaster broadcaster) {
    NullChecks.checkNotNull(parent);
    NullChecks.checkNotNull(broadcaster);

    final JDialog dialog = ComponentFactory.dialogOf(parent);
    final JTextField textField = ComponentFactory.createTextField(new FieldDocument(), "");

    // Reads the field when OK is clicked, not when the dialog is built. For example "120" becomes
    // ImageSizeSpec.fixed(120), and its resolved width is broadcast. The listener below keeps OK
    // disabled unless the current text is valid.
    final ActionListener okAction = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        final ImageSizeSpec spec = ImageSizeSpec.fixed(Integer.parseInt(textField.getText()));
        broadcaster.broadcastEvent(TextEventFactory.newIndexedEvent(ImageSizeSpec.resolveWidth(spec)));
      }
    };

    final DialogButtons dialogButtons = new DialogButtons(dialog);
    final JPanel buttonPanel = dialogButtons.buildDefaultPanel();
    final JButton button = dialogButtons.getOkButton();
    // The field starts as "", which the enable rule rejects, so OK must start disabled to match.
    button.setEnabled(false);
    dialogButtons.addOkListener(okAction);
    // Keeps the panel and its OK button together, so the layout code and the listener code below
    // refer to the same button.
    final Pair<JPanel, JButton> panelAndOkButtonPair = Pair.of(buttonPanel, button);

    final Container contentPane = dialog.getContentPane();
    final JTextField sizeField = textField;
    // Three MigLayout columns: the label and the "px" suffix keep their preferred width, and the
    // middle column with the field grows and fills.
    JPanel widthPanel = new JPanel(new MigLayout("", "[pref!][grow,fill][pref!]", ""));
    widthPanel.add(ComponentFactory.createLabel(Languages.getString(260)));
    widthPanel.add(sizeField, "growx");
    widthPanel.add(ComponentFactory.createLabel("px"));
    contentPane.add(widthPanel, BorderLayout.NORTH);
    contentPane.add(panelAndOkButtonPair.first, BorderLayout.SOUTH);
    // Gives the field a component name so it can be located by name at runtime.
    textField.setName("sizeTextField");

    final Document document = textField.getDocument();
    final JButton pairButton = panelAndOkButtonPair.second;
    // Insert, remove and attribute changes all re-run the same check, so OK always reflects the
    // current text. Empty text is rejected before any parsing; otherwise OK is enabled exactly
    // when parsePositiveIntResult reports a valid result.
    document.addDocumentListener(new DocumentListener() {

      public void insertUpdate(DocumentEvent e) {
        final String text = textField.getText();
        pairButton.setEnabled(!text.isEmpty() && NumberParsing.parsePositiveIntResult(text).isValid());
      }

      public void removeUpdate(DocumentEvent e) {
        final String text = textField.getText();
        pairButton.setEnabled(!text.isEmpty() && NumberParsing.parsePositiveIntResult(text).isValid());
      }

      public void changedUpdate(DocumentEvent e) {
        final String text = textField.getText();
        pairButton.setEnabled(!text.isEmpty() && NumberParsing.parsePositiveIntResult(text).isValid());
      }
    });

    DialogUtils.center(dialog);
    // Pack sizes the dialog to the preferred sizes of the width row and the button panel, and
    // setResizable(false) then fixes that size.
    dialog.pack();
    dialog.setResizable(false);
    dialog.setTitle(Languages.getString(1622));
    ComponentFactory.styleDialog(dialog);

    final JButton okButton = panelAndOkButtonPair.second;
    return new SizeDialog(dialog);
  }

  public static final class Marker {
  }
}
