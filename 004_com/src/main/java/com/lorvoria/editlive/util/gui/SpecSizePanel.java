/*
 * Lets the user give an optional size as a number in pixels or percent, switched on by a check
 * box. The check box decides both whether the number and unit controls are enabled and whether
 * getSizeValue returns anything. setSizeValue parses a string back into the controls, so sizes
 * pass in and out as strings such as "120" or "50%".
 */
package com.lorvoria.editlive.util.gui;

import com.lorvoria.editlive.common.WholeNumberDocument;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.uitoolkit.JComponentFactory;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class SpecSizePanel extends JPanel {
    private final JCheckBox _specSize;
    private final JTextField _size;
    private final JRadioButton _percent;
    private final JRadioButton _pixels;

    public SpecSizePanel(String label){
        _specSize = new JCheckBox(label);
        _size = JComponentFactory.createTextField(5);
        _size.setDocument(new WholeNumberDocument());
        _pixels = new JRadioButton(Languages.getString(87));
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
     * Returns null when the check box is clear; otherwise returns the field text with "%" added
     * for percent, so text 50 with percent gives "50%". An empty field gives "" or "%".
     */
    public String getSizeValue() {
        if(_specSize.isSelected()){
            String size = _size.getText();
            if(_percent.isSelected()) {
                size += "%";
            }
            return size;
        } else {
            return null;
        }
    }

    public void setSizeValue(String size) {
        // default to pixels unless the value ends with a percent sign
        _pixels.setSelected(true);
        if (size == null) {
            _specSize.setSelected(false);
        } else {
            _specSize.setSelected(true);
            size = size.trim();
            // For example, " 75% " is trimmed to "75%", selects percent and leaves "75" in the
            // field, while "120" stays in pixels.
            if (size.endsWith("%")) {
                _percent.setSelected(true);
                size = size.substring(0, size.length() - 1);
            }
            _size.setText(size);
        }
        updateEnabled();
    }

    /**
     * Called from the check box listener and from setSizeValue, because setSelected does not fire
     * an ActionEvent.
     */
    protected void updateEnabled(){
        boolean enable = _specSize.isSelected();
        _size.setEnabled(enable);
        _percent.setEnabled(enable);
        _pixels.setEnabled(enable);
    }

    /**
     * The ButtonGroup makes pixels and percent exclusive. The check box fills the first row, the
     * size field starts the next row and spans the remaining rows, and the two unit buttons sit in
     * the column to its right.
     */
    protected void layoutSizePanel(){
        ButtonGroup group = new ButtonGroup();
        group.add(_pixels);
        group.add(_percent);
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.right = 4;
        add(_specSize, gbc);
        gbc.gridwidth = 1;
        gbc.gridheight = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.right = 0;
        add(_size, gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.gridheight = 1;
        gbc.insets.left = 4;
        add(_pixels, gbc);
        gbc.gridx = 1;
        gbc.gridwidth = 1;
        add(_percent, gbc);
    }

}
