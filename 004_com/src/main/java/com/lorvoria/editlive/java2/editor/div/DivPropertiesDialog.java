/*
 * A Swing dialog whose controls share the models held by a DivPropertiesDialogModel instead of
 * keeping values of their own. Because of that sharing, whatever the user edits is already in the
 * model when a save listener runs. The controls are built from the model, laid out on one
 * GridBagLayout, then packed and positioned. Button handling and save notification are passed on
 * to an OkCancelDialogHelper.
 */
package com.lorvoria.editlive.java2.editor.div;

import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.uitoolkit.JComponentFactory;
import com.lorvoria.uitoolkit.dialog.OkCancelDialogHelper;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;

public class DivPropertiesDialog extends JDialog {
    /**
     * Created with this dialog as its argument; it supplies the button panel and keeps the save
     * listeners.
     */
    private final OkCancelDialogHelper helper = new OkCancelDialogHelper(this);

    JLabel _lblLayout;
    JLabel _lblAlignment;
    JComboBox _cmbAlignment;
    JCheckBox _chkSpecifyWidth;
    JTextField _widthField;
    JRadioButton _heightInPixels;
    JRadioButton _heightInPercent;
    JLabel _lblGeneral;
    JLabel _lblID;
    JTextField _idField;
    private JPanel _buttonPanel;

    public DivPropertiesDialog(Dialog parent, DivPropertiesDialogModel model) {
        super(parent);
        init(model);
    }

    public DivPropertiesDialog(Frame owner, DivPropertiesDialogModel model) {
        super(owner);
        init(model);
    }

    /**
     * The order is needed: the fields must exist before layoutUI adds them, and pack runs before
     * positioning so the dialog has its final size.
     */
    private void init(DivPropertiesDialogModel model) {
        initFields(model);
        layoutUI();
        pack();
        JComponentFactory.positionDialog(this);
    }

    /**
     * Each control gets the matching model object via setModel or setDocument, so selections and
     * text live only in the model. The setName calls give the controls fixed component names.
     */
    private void initFields(DivPropertiesDialogModel model) {
        setTitle(Languages.getString(1546));

        _lblLayout = new JLabel(Languages.getString(96));
        _lblAlignment = new JLabel(Languages.getString(15));

        _cmbAlignment = new JComboBox();
        _cmbAlignment.setEditable(false);
        _cmbAlignment.setName("_cmbAlignment");
        // The combo lists the model's alignment strings, and its selection is the one getSettings
        // later maps to a float value.
        _cmbAlignment.setModel(model.getAlignmentModel());

        _chkSpecifyWidth = new JCheckBox(Languages.getString(230));
        _chkSpecifyWidth.setName("_chkSpecifyWidth");
        _chkSpecifyWidth.setModel(model.getWidthModel());

        _widthField = JComponentFactory.createTextField(5);
        _widthField.setHorizontalAlignment(JTextField.LEADING);
        _widthField.setName("_widthField");
        _widthField.setDocument(model.getWidthDocument());
        // Must follow setDocument; the model keeps this field to enable or disable it with the
        // width checkbox and syncs it at once.
        model.registerWidthField(_widthField);

        _heightInPixels = new JRadioButton(Languages.getString(87));
        _heightInPixels.setName("_heightInPixels");
        _heightInPixels.setModel(model.getHeightPixelsModel());

        _heightInPercent = new JRadioButton(Languages.getString(86));
        _heightInPercent.setName("_heightInPercent");
        // Both radio models already share a ButtonGroup inside the model, so choosing one unit
        // clears the other.
        _heightInPercent.setModel(model.getHeightPercentModel());

        _lblGeneral = new JLabel(Languages.getString(1458));
        _lblID = new JLabel(Languages.getString(1547));

        _idField = JComponentFactory.createTextField();
        _idField.setHorizontalAlignment(JTextField.LEADING);
        _idField.setName("_idField");
        _idField.setDocument(model.getIdDocument());

        _buttonPanel = helper.createButtonPanel();
    }

    /**
     * A single GridBagConstraints object is reused, and every setting carries over to the next add
     * until it is changed again. Reordering or removing an assignment therefore shifts every later
     * component.
     */
    private void layoutUI() {
        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        // First row: the section label, followed by a separator that fills the rest of the row
        // (REMAINDER) and takes the extra width (weightx 1).
        gbc.anchor = GridBagConstraints.LINE_END;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.top = 20;
        gbc.insets.left = 20;
        gbc.insets.right = 6;
        getContentPane().add(_lblLayout, gbc);

        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets.left = 0;
        gbc.insets.right = 20;
        getContentPane().add(new JSeparator(), gbc);

        // Second row: the alignment label and combo, with the width checkbox ending the row.
        gbc.gridwidth = 1;
        gbc.weightx = 0;
        gbc.insets.top = 14;
        gbc.insets.left = 20;
        gbc.insets.right = 6;
        getContentPane().add(_lblAlignment, gbc);

        gbc.weightx = 1;
        gbc.insets.left = 0;
        gbc.insets.right = 0;
        getContentPane().add(_cmbAlignment, gbc);

        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 0;
        gbc.insets.left = 20;
        gbc.insets.right = 20;
        getContentPane().add(_chkSpecifyWidth, gbc);

        // Two empty labels take the first columns of the next row, so the width field lines up
        // under the combo.
        gbc.gridwidth = 1;
        gbc.insets.top = 0;
        gbc.insets.right = 0;
        getContentPane().add(new JLabel(), gbc);
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.left = 0;
        getContentPane().add(new JLabel(), gbc);

        // gridheight 2 lets the width field span this row and the next, so the pixels and percent
        // radios stack beside it.
        gbc.gridheight = 2;
        gbc.anchor = GridBagConstraints.LINE_END;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 20;
        getContentPane().add(_widthField, gbc);

        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets.left = 6;
        gbc.insets.right = 20;
        getContentPane().add(_heightInPixels, gbc);

        // With REMAINDER still set, the percent radio goes on the next row; the width field,
        // spanning two rows, already fills the columns to its left.
        gbc.insets.top = 6;
        getContentPane().add(_heightInPercent, gbc);

        // Second section: the general label, with another separator for the rest of the row.
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.LINE_END;
        gbc.insets.top = 14;
        gbc.insets.left = 20;
        gbc.insets.right = 6;
        getContentPane().add(_lblGeneral, gbc);

        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets.left = 0;
        gbc.insets.right = 20;
        getContentPane().add(new JSeparator(), gbc);

        gbc.gridwidth = 1;
        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.LINE_END;
        gbc.insets.left = 20;
        gbc.insets.right = 0;
        getContentPane().add(_lblID, gbc);

        // The id field spans two columns, and an empty label closes the row.
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.LINE_END;
        gbc.insets.left = 0;
        getContentPane().add(_idField, gbc);

        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets.right = 20;
        getContentPane().add(new JLabel(), gbc);

        // The button panel takes a row of its own. Its bottom inset of 20 is set only here because
        // it is the last component added.
        gbc.anchor = GridBagConstraints.LINE_END;
        gbc.insets.left = 20;
        gbc.insets.bottom = 20;
        getContentPane().add(_buttonPanel, gbc);
    }

    /**
     * Listeners run when the helper reports a save; DivProperties uses this to write the model
     * back to the div.
     */
    public void addDialogSaveListener(ActionListener listener) {
        helper.addDialogSaveListener(listener);
    }


}
