/*
 * Base dialog that pairs a background colour picker with an optional background image, controlled
 * by a toggle, an address field and a browse button, and shares OK/Cancel handling through
 * buttonPanel. The toggle drives updateImageState, which enables, disables or clears the address
 * field. The browse button opens an ImageInsertDialog, and a non-empty source chosen there fills
 * the field and selects the toggle. Subclasses must assign editor before the browse button is
 * used. They place the colour picker with installColorChooser and lay out imageLabel, imagePanel
 * and the other protected components themselves.
 */
package com.lorvoria.editlive.java2.editor.table;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.color.ColorPickerButton;
import com.lorvoria.editlive.java2.editor.color.ColorSetting;
import com.lorvoria.editlive.java2.editor.image.dialog.ImageInsertDialog;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.VersionUtils;
import com.lorvoria.editlive.util.view.ComponentUtil;
import com.lorvoria.editlive.util.view.SwingUtil;
import com.lorvoria.components.ComponentFactory;
import com.lorvoria.dialog.OkCancelDialog;
import com.lorvoria.components.widgets.DimensionHolder;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

public abstract class BackgroundImageDialog extends JDialog {

  public final DimensionHolder useImageCheckBox = ComponentFactory.createToggle("useImage", Languages.getString(1228));

  public final JTextField imageAddressField = ComponentFactory.createTextField(ComponentFactory.createTextField(), "imageAddress");
  public final JButton browseButton = ComponentFactory.createButton();

  protected final EditorCommandHandler commandHandler;
  /**
   * This is not assigned here, but openImageChooser reads the base URL from it, so a subclass has
   * to set it before the browse button can work.
   */
  protected EditorDocument editor;
  protected final JLabel imageLabel = ComponentFactory.createLabel();
  final JSeparator imageSeparator = new JSeparator();
  protected final JPanel imagePanel = new JPanel();

  public ColorPickerButton colorChooser;
  public final OkCancelDialog buttonPanel = new OkCancelDialog(this);

  public BackgroundImageDialog(Frame frame, final EditorCommandHandler commandHandler) {
    super(frame);
    this.commandHandler = commandHandler;
    setResizable(false);
    ComponentUtil.setAccessibleName(imageAddressField, Languages.getString(1228));
    // This is built in the constructor body because field initializers run before commandHandler
    // is assigned.
    colorChooser = new ColorPickerButton(this, commandHandler, true);
    jbInit();
  }

  public final boolean isConfirmed() {
    return buttonPanel.isConfirmed();
  }

  public final void addOkListener(ActionListener listener) {
    buttonPanel.addOkListener(listener);
  }

  private void jbInit() {
    useImageCheckBox.addActionListener(new ActionListener() {
      @Override
      public final void actionPerformed(ActionEvent e) {
        updateImageState();
      }
    });
    useImageCheckBox.setNextFocusableComponent(imageAddressField);


    imageAddressField.setNextFocusableComponent(browseButton);
    // The address field starts disabled. When VersionUtils.IS_MAC is false it is also made
    // read-only; on macOS its editability is left as it is, and updateImageState repeats the same
    // split.
    imageAddressField.setEnabled(false);
    if(!VersionUtils.IS_MAC) {
      imageAddressField.setEditable(false);
    }
    browseButton.setText(Languages.getString(28));
    browseButton.addActionListener(new ActionListener() {
      @Override
      public final void actionPerformed(ActionEvent e) {
        openImageChooser();
      }
    });

  }

  /**
   * Show the image insertion dialog
   *
   * @return the image dialog
   */
  public final ImageInsertDialog openImageChooser() {
    // An editor without a base URL gives the chooser an empty base string.
    String baseUrl = "";
    if (editor.getBase() != null) {
      baseUrl = editor.getBase().toExternalForm();
    }
    final ImageInsertDialog imageDialog = new ImageInsertDialog(JOptionPane.getFrameForComponent(this), commandHandler, baseUrl, Languages.getString(1229));
    imageDialog.addOkListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        String imagePaths = imageDialog.getSrc();
        // An empty source leaves the toggle and field untouched, so the previous image address
        // survives a blank choice.
        if (!imagePaths.isEmpty()) {
          useImageCheckBox.setSelected(true);
          imageAddressField.setEnabled(true);
          imageAddressField.setEditable(true);
          imageAddressField.setText(imagePaths);
        }

      }
    });
    imageDialog.setVisible(true);
    return imageDialog;
  }

  protected final void updateImageState() {
    // The field becomes editable only when the toggle is selected and its state is 2; every other
    // combination takes the disabling branch.
    if (useImageCheckBox.isSelected() && useImageCheckBox.getState() == 2) {
      imageAddressField.setEnabled(true);
      imageAddressField.setEditable(true);
    } else {
      // Only state 1 clears the address text; in other disabled states the text is kept and comes
      // back if the field is re-enabled.
      if (useImageCheckBox.getState() == 1)
        imageAddressField.setText("");
      imageAddressField.setEnabled(false);
      if(!VersionUtils.IS_MAC) {
        imageAddressField.setEditable(false);
      }
    }
  }

  protected final void installColorChooser(Container container) {
    colorChooser.addTo(container);
  }

  public final void setBackgroundColor(String color) {
    colorChooser.setValue(ColorSetting.fromString(color));
  }

   @Override
   public void setVisible(boolean b) {

     // When showing, the dialog is brought to front before the superclass makes it visible.
     if(b){
        SwingUtil.bringToFront(BackgroundImageDialog.this);
     }     super.setVisible(b);

  }


}
