/*
 * Edits an optional width: a check box turns on a text field and two grouped radio buttons.
 * getValue joins them into a string like "50" or "50%", or gives null when the box is unticked,
 * and setValue splits such a string back apart. updateEnabledState enables the field and buttons
 * only while the box is ticked.
 */
package com.lorvoria.editlive.util.view;

import com.lorvoria.components.ComponentFactory;
import com.lorvoria.editlive.languages.Languages;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public final class OptionalPercentPanel extends JPanel {
  private final JCheckBox percentageBox;
  private final JTextField widthField;
  private final JRadioButton percentButton;
  private final JRadioButton pixelsButton;

  public OptionalPercentPanel( String text) {
    super();
    percentageBox = ComponentFactory.createCheckBox(text);
    widthField = ComponentFactory.createTextField(5);
    widthField.setDocument(new NumericDocument());
    Dimension minimumSize = widthField.getMinimumSize();
    // Only the minimum width is raised to 70, keeping the existing minimum height, so a tight
    // layout cannot squeeze the field narrower than that.
    widthField.setMinimumSize(new Dimension(70, minimumSize.height));
    pixelsButton = ComponentFactory.createRadioButton(Languages.getString(87));
    pixelsButton.setSelected(true);
    percentButton = ComponentFactory.createRadioButton(Languages.getString(86));
    percentageBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        updateEnabledState();
      }
    });

    ButtonGroup bg = new ButtonGroup();
    bg.add(pixelsButton);
    bg.add(percentButton);

    setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.anchor = GridBagConstraints.LINE_START;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.right = 4;
    add(percentageBox, gbc);

    // The field spans all remaining rows, so it sits beside both radio buttons. The first button
    // ends its row, and the second goes to column 1 under it; both keep the left inset of 4.
    gbc.gridwidth = 1;
    gbc.gridheight = GridBagConstraints.REMAINDER;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets.right = 0;
    add(widthField, gbc);
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.gridheight = 1;
    gbc.insets.left = 4;
    add(pixelsButton, gbc);
    gbc.gridx = 1;
    gbc.gridwidth = 1;
    add(percentButton, gbc);

    updateEnabledState();
  }

  /** @return The chosen width, or null for none. */
  public String getValue() {
    if (percentageBox.isSelected()) {
      String chosenWidth = widthField.getText();
      if (percentButton.isSelected()) chosenWidth += "%";
      return chosenWidth;
    } else {
      return null;
    }
  }

  public void setValue( String newWidth) {
    // Resetting to this button first means a value without a trailing % keeps it chosen. For
    // example " 50% " trims to "50%", selects the percent button and leaves "50" in the field. A
    // null value leaves the field text untouched.
    pixelsButton.setSelected(true);
    if (newWidth == null)
      percentageBox.setSelected(false);
    else {
      percentageBox.setSelected(true);
      newWidth = newWidth.trim();
      if (newWidth.endsWith("%")) {
        percentButton.setSelected(true);
        newWidth = newWidth.substring(0, newWidth.length() - 1);
      }
      widthField.setText(newWidth);
    }
    // Required because setSelected does not fire the check box's ActionListener.
    updateEnabledState();
  }

  private void updateEnabledState() {
    boolean enabled = percentageBox.isSelected();
    widthField.setEnabled(enabled);
    percentButton.setEnabled(enabled);
    pixelsButton.setEnabled(enabled);
  }
}
