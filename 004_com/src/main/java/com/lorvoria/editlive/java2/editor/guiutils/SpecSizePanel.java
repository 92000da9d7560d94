/*
 * Shows a size value as a checkbox, a whole-number text field and a pixels/percent choice.
 * getSizeValue and setSizeValue convert between these controls and a string such as "50" or "50%",
 * where null means no size is given. updateEnabled enables the field and radio buttons only while
 * the checkbox is ticked.
 */
package com.lorvoria.editlive.java2.editor.guiutils;

import com.lorvoria.editlive.common.WholeNumberDocument;
import com.lorvoria.editlive.languages.Languages;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Provides a panel to select/indicate the attributes of a size-like value with
 * pixel/percentage.
 */
public class SpecSizePanel extends JPanel {

  private JCheckBox _specSize;
  private JTextField _size;
  private JRadioButton _percent;
  private JRadioButton _pixels;

  public SpecSizePanel(String label) {
    _specSize = new JCheckBox(label);
    _size = new JTextField(5);
    _size.setDocument(new WholeNumberDocument());
    _pixels = new JRadioButton(Languages.getString(87));
    // Pixels is the default unit, so a value comes back as a bare number unless percent is chosen.
    _pixels.setSelected(true);
    _percent = new JRadioButton(Languages.getString(86));

    _specSize.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateEnabled();
      }
    });
    layoutSizePanel();
    updateEnabled();
  }

  /**
   * If the box is ticked, the text is returned as typed, with '%' added in percent mode, so "40"
   * in percent mode gives "40%". An unticked box gives null.
   */
  public String getSizeValue() {
    if(_specSize.isSelected()) {
      String size = _size.getText();
      if(_percent.isSelected()) {
        size = size + '%';
      }
      return size;
    }
    return null;
  }

  public void setSizeValue(String size) {
    // Pixels is reset first so that a value without '%' does not keep percent from an earlier
    // call. A null size leaves the old text in the field.
    _pixels.setSelected(true);
    if(size == null) {
      _specSize.setSelected(false);
    }
    else {
      _specSize.setSelected(true);

      // For example, " 25% " trims to "25%", selects percent and puts "25" in the field.
      size = size.trim();
      if(size.endsWith("%")) {
        _percent.setSelected(true);
        size = size.substring(0, size.length() - 1);
      }

      _size.setText(size);
    }
    // Calling setSelected in code fires no action event, so the enabled state must be refreshed
    // here.
    updateEnabled();
  }

  protected void updateEnabled() {
    boolean enable = _specSize.isSelected();
    _size.setEnabled(enable);
    _percent.setEnabled(enable);
    _pixels.setEnabled(enable);
  }

  protected void layoutSizePanel() {
    // Layout the panel.
    ButtonGroup group = new ButtonGroup();
    group.add(_pixels);
    group.add(_percent);

    // First row.
    this.setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.right = 4;
    this.add(_specSize, gbc);
    gbc.gridwidth = 1;
    // Letting the field span the remaining rows places both radio buttons beside it.
    gbc.gridheight = GridBagConstraints.REMAINDER;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets.right = 0;
    this.add(_size, gbc);
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.gridheight = 1;
    gbc.insets.left = 4;
    this.add(_pixels, gbc);

    // Second row.
    gbc.gridx = 1;
    gbc.gridwidth = 1;
    this.add(_percent, gbc);
  }
}
