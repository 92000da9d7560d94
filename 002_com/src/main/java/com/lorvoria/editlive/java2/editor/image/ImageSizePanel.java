/*
 * Builds a Swing panel of width and height fields with two checkboxes: one enables the fields and
 * the other makes edits in one field rewrite the other so the aspect ratio holds. createPanel lays
 * out the components, fills the fields from the optional size and wraps them in an ImageSizePanel.
 * It then attaches one document listener to both fields and an action listener to the enabling
 * checkbox. The stored sizes give the reference ratio the listener reads on each edit. setSizes
 * and the enabling checkbox both refresh the field states through updateFieldStates, and getWidth
 * and getHeight parse whatever text the fields hold.
 */
package com.lorvoria.editlive.java2.editor.image;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.EditorConstants;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.numeric.NumberParsing;
import com.lorvoria.editlive.util.core.PlatformVersions;
import com.lorvoria.editlive.util.swing.FieldDocument;
import com.lorvoria.either.Option2;
import com.lorvoria.geom.IntSize;
import com.lorvoria.components.ComponentFactory;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import net.miginfocom.swing.MigLayout;

/**
 * Panel for editing the size of images. This panel supports resizing the image to arbitrary sizes.
 */
public final class ImageSizePanel {

  private static final Log LOG = LogFactory.getLog(ImageSizePanel.class);

  /**
   * Reference size for ratio keeping; while none, edits never touch the other field. Replaced by
   * setSizes.
   */
  private Option2<IntSize> sizes = Option2.none();
  private final JTextField widthField;
  private final JTextField heightField;
  /**
   * Its selection enables the size fields and the ratio checkbox, as applied in updateFieldStates.
   */
  private final JCheckBox lockRatioBox;
  /**
   * While selected (and enabled), an edit to one size field rewrites the other.
   */
  private final JCheckBox ratioBox;
  public final ImageSizeHelper helper;

  private ImageSizePanel(JCheckBox lockRatioBox, JLabel widthLabel, JTextField widthField,
                         JLabel heightLabel, JTextField heightField, JCheckBox ratioBox,
                         JPanel panel) {
    this.widthField = widthField;
    this.heightField = heightField;
    this.lockRatioBox = lockRatioBox;
    this.ratioBox = ratioBox;
    helper = new ImageSizeHelper(lockRatioBox, widthLabel, widthField, heightLabel, heightField, ratioBox, panel);
  }

  /**
   * Reports the checkbox that enables the size fields, the same value isLockRatioSelected returns.
   */
  public boolean isRatioLocked() {
    return lockRatioBox.isSelected();
  }

  public boolean isRatioBoxSelected() {
    return ratioBox.isSelected();
  }

  /**
   *
   * @param sizes - The image size, only present if the width and height fields should be set.
   * @param preferProportional - Initial selection of the checkbox that enables the size fields.
   * @return An image size panel with the default values set.
   */
  public static ImageSizePanel createPanel(Option2<IntSize> sizes, boolean preferProportional) {
    return createPanel(sizes, preferProportional, true);
  }

  /**
   *
   * @param sizes - The image size, only present if the width and height fields should be set.
   * @param preferProportional - Initial selection of the checkbox that enables the size fields.
   * @param isRatioLocked - Initial selection of the checkbox that keeps the aspect ratio.
   * @return An image size panel with the default values set.
   */
  public static ImageSizePanel createPanel(Option2<IntSize> sizes, boolean preferProportional, boolean isRatioLocked) {

    JPanel panel = new JPanel();
    panel.setLayout(new MigLayout("insets 0", // layout
                                  "[pref!][pref!][fill,grow]", // columns
                                  ""));

    panel.add(ComponentFactory.createLabel(Languages.getString(227)));
    panel.add(new JSeparator(), "span, growx, wrap");

    JCheckBox lockRatioBox = ComponentFactory.createCheckBox(Languages.getString(229));
    lockRatioBox.setSelected(preferProportional);
    panel.add(lockRatioBox, "span, wrap");

    JLabel widthLabel = ComponentFactory.createLabel(Languages.getString(260));
    panel.add(widthLabel);
    JTextField widthField = createSizeField();
    panel.add(widthField, "w 240!");

    JCheckBox ratioBox = ComponentFactory.createCheckBox(Languages.getString(870));
    ratioBox.setSelected(isRatioLocked);
    panel.add(ratioBox, "wrap");

    JLabel heightLabel = ComponentFactory.createLabel(Languages.getString(72));
    panel.add(heightLabel);
    JTextField heightField = createSizeField();
    panel.add(heightField, "w 240!, wrap");

    // Option2 is iterated as zero or one element, so the fields are filled only when a size is
    // present and stay blank otherwise.
    for (IntSize size : sizes) {
      heightField.setText(String.valueOf(size.getHeight()));
      widthField.setText(String.valueOf(size.getWidth()));
    }

    final ImageSizePanel result = new ImageSizePanel(lockRatioBox, widthLabel, widthField, heightLabel, heightField, ratioBox,
                                                     panel);
    // Size fields are created disabled, so this call is what first enables them when the enabling
    // checkbox starts selected.
    result.setSizes(sizes);

    // Final copies so the anonymous listeners below can capture the components.
    final JTextField width = widthField;
    final JTextField height = heightField;
    final JCheckBox ratio = ratioBox;

    DocumentListener listener = new DocumentListener() {

      private void adjustOtherSize(DocumentEvent e) {
        // Reads result.sizes on every event rather than the createPanel argument, so a later
        // setSizes changes the ratio used.
        for (IntSize size : result.sizes) {
          if (ratio.isSelected()) {
            JTextComponent toChangeField;
            JTextComponent reference;
            double ratio1;
            Document changedDocument = e.getDocument();
            // Check if we dealing with the width or the heights.
            if (changedDocument == height.getDocument()) {
              toChangeField = width;
              reference = height;
              // For a 400x200 reference, typing 50 in height gives ratio 2.0 and width 100; the
              // int cast truncates, so with ratio 0.5 a width of 33 yields height 16.
              ratio1 = ((double)size.getWidth()) / size.getHeight();
            } else {
              toChangeField = height;
              reference = width;
              ratio1 = ((double)size.getHeight()) / size.getWidth();
            }
            try {
              // Blank or unparsable text counts as 0, so clearing one field sets the other to 0.
              int otherSize = NumberParsing.parseIntOrDefault(reference.getText(), 0);
              int toChange = (int)(ratio1 * otherSize);
              // Remove the listener to avoid an infinite loop.
              toChangeField.getDocument().removeDocumentListener(this);
              toChangeField.setText(String.valueOf(toChange));
              toChangeField.getDocument().addDocumentListener(this);
            } catch (Exception e1) {
              LOG.debug("Failed to keep aspect ratio.", e1);
            }
          }
        }
      }

      @Override
      public final void insertUpdate(DocumentEvent e) {
        adjustOtherSize(e);
      }

      @Override
      public final void removeUpdate(DocumentEvent e) {
        adjustOtherSize(e);
      }

      @Override
      public final void changedUpdate(DocumentEvent e) {
        adjustOtherSize(e);
      }
    };

    // Both documents share one listener, which tells the fields apart by comparing the event's
    // document with the height field's document.
    heightField.getDocument().addDocumentListener(listener);
    widthField.getDocument().addDocumentListener(listener);

    // Toggling the enabling checkbox re-applies the enabled, editable and background states to the
    // fields and the ratio checkbox.
    result.lockRatioBox.addActionListener(new ActionListener() {
      @Override
      public final void actionPerformed(ActionEvent e) {
        updateFieldStates(width, height, result.lockRatioBox, ratio);
      }
    });

    return result;
  }

  private static JTextField createSizeField() {
    JTextField sizeField = ComponentFactory.createTextField();
    sizeField.setEnabled(false);
    // The document is replaced here, before createPanel registers its listener on getDocument();
    // listeners attached to an earlier document would not follow the new one.
    sizeField.setDocument(new FieldDocument());
    return sizeField;
  }

  /**
   * Changes only the reference size and the field states; the field text is left as is.
   */
  public void setSizes(final Option2<IntSize> sizes) {
    this.sizes = sizes;
    updateFieldStates(widthField, heightField, lockRatioBox, ratioBox);
  }

  private static void updateFieldStates(JTextField widthField, JTextField heightField, JCheckBox lockRatioBox, JCheckBox ratioBox) {
    if (lockRatioBox.isSelected()) {
      widthField.setEnabled(true);
      heightField.setEnabled(true);
      widthField.setEditable(true);
      heightField.setEditable(true);
      // Re-applies the look-and-feel text field background when the fields become enabled.
      Color backgroundColor = UIManager.getColor("TextField.background");
      widthField.setBackground(backgroundColor);
      heightField.setBackground(backgroundColor);
      ratioBox.setEnabled(true);
    } else {
      widthField.setEnabled(false);
      heightField.setEnabled(false);
      // Don't deny the text field edits on Macs...
      if (!PlatformVersions.isMac(EditorConstants.PLATFORM)) {
        widthField.setEditable(false);
        heightField.setEditable(false);
      }
      ratioBox.setEnabled(false);
    }
  }

  /**
   * Setting the text fires the document listener, so with the ratio checkbox selected and a size
   * stored the height field is rewritten too.
   */
  public void setWidth(String width) {
    widthField.setText(width);
  }

  public void setHeight(String height) {
    heightField.setText(height);
  }

  public boolean isLockRatioSelected() {
    return lockRatioBox.isSelected();
  }

  public int getWidth() {
    return parseSize(widthField);
  }

  public int getHeight() {
    return parseSize(heightField);
  }

  private static int parseSize(JTextField field) {
    String text = field.getText();
    // An empty field gives 0; any other non-numeric text makes Integer.parseInt throw
    // NumberFormatException to the caller.
    if (text.isEmpty()) return 0;
    return Integer.parseInt(text);
  }
}
