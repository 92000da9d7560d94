/*
 * A Swing dialog for editing a section's alignment, width and width unit, tag and ID. Each widget
 * is given a model, document or toggle taken from SectionDialogModel, so the user's edits land in
 * that model and its buildMap reads them back. The layout is built once in buildUi from a single
 * GridBagConstraints object that is changed between adds. The OK/Cancel panel and the OK listeners
 * both come from an OkCancelDialog bound to this dialog.
 */
package com.lorvoria.editlive.java2.editor.section;

import com.lorvoria.components.ComponentFactory;
import com.lorvoria.dialog.OkCancelDialog;
import com.lorvoria.editlive.java2.editor.toolbar.dropdown.StyleComboBuilder;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.view.SwingUtil;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.util.Collections;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.text.html.HTML;

public final class SectionDialog extends JDialog {

    /**
     * Supplies the button panel added at the bottom of the layout and keeps the listeners
     * registered through addActionListener.
     */
    private final OkCancelDialog listenerSupport = new OkCancelDialog(this);

    private JLabel titleLabel;
    private JLabel alignmentLabel;
    private JComboBox alignmentCombo;

    private JCheckBox specifyWidthCheck;

    private JTextField widthField;

    private JRadioButton heightPixelsRadio;
    private JRadioButton heightPercentRadio;
    private JLabel heightLabel;

    private JLabel idLabel;
    private JTextField idField;

    private JPanel buttonPanel;

    private JLabel tagLabel;
    public JComboBox tagCombo;

    public SectionDialog(
        Dialog owner,
        SectionDialogModel model,
        SectionType section,
        StyleComboBuilder styleBuilder,
        String styleToUse,
        HTML.Tag tagToUse
    ) {
        super(owner);
        // The two constructors differ only in the owner type. The JDialog super call has to run
        // first because buildUi adds components to this dialog.
        buildUi(model, section, styleBuilder, styleToUse, tagToUse);
    }

    public SectionDialog(
        Frame owner,
        SectionDialogModel model,
        SectionType section,
        StyleComboBuilder styleBuilder,
        String styleToUse,
        HTML.Tag tagToUse
    ) {
        super(owner);
        buildUi(model, section, styleBuilder, styleToUse, tagToUse);
    }

    private void buildUi(SectionDialogModel model, SectionType section, StyleComboBuilder styleBuilder, String styleToUse, HTML.Tag tagToUse) {
        setTitle(section.getDescription());

        titleLabel = ComponentFactory.createLabel(Languages.getString(96));
        alignmentLabel = ComponentFactory.createLabel(Languages.getString(15));
        alignmentCombo = ComponentFactory.createComboBox();
        alignmentCombo.setName("_cmbAlignment");
        // The combo shares the model's float options, so the alignment chosen here is what
        // buildMap turns into a float value of left or right.
        alignmentCombo.setModel(model.getFloatModel());

        specifyWidthCheck = ComponentFactory.createCheckBox(Languages.getString(230));
        specifyWidthCheck.setName("_chkSpecifyWidth");
        specifyWidthCheck.setModel(model.getWidthToggle());
        widthField = ComponentFactory.createTextField(5);
        widthField.setHorizontalAlignment(JTextField.LEADING);
        widthField.setName("_widthField");
        // Pointing the field at the model's NumericDocument means the typed width is stored in the
        // model and not in the field.
        widthField.setDocument(model.getWidthDocument());

        // this gets enabled/disabled based on whether the Width checkbox is checked
        model.setWidthComponent(widthField);

        heightPixelsRadio = ComponentFactory.createRadioButton(Languages.getString(87));
        heightPixelsRadio.setName("_heightInPixels");
        heightPixelsRadio.setModel(model.getPixelsToggle());

        heightPercentRadio = ComponentFactory.createRadioButton(Languages.getString(86));
        heightPercentRadio.setName("_heightInPercent");
        heightPercentRadio.setModel(model.getPercentToggle());

        heightLabel = ComponentFactory.createLabel(Languages.getString(1458));

        idLabel = ComponentFactory.createLabel(Languages.getString(1547));
        idField = ComponentFactory.createTextField();
        idField.setHorizontalAlignment(JTextField.LEADING);
        idField.setName("_idField");
        idField.setDocument(model.getIdDocument());

        //Begin Tag Combo
        tagCombo = styleBuilder.createComboBox(Collections.singletonList(tagToUse));
        // Replaces the model the combo was created with by one built for styleToUse and tagToUse.
        final DefaultComboBoxModel tagModel = styleBuilder.modelFor(styleToUse, tagToUse);
        tagCombo.setModel(tagModel);
        tagLabel = ComponentFactory.createLabel(Languages.getString(305) + ':');
        // END Tag Combo


        buttonPanel = listenerSupport.createPanel();

        setLayout(new GridBagLayout());

        // This one object is reused for every add, and GridBagLayout copies it at each add. Any
        // field set for one row therefore carries into later rows until it is set again, so the
        // order of these assignments matters.
        GridBagConstraints c = new GridBagConstraints();

        // ALIGNMENT MODULE

        c.anchor = GridBagConstraints.EAST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets.top = 20;
        c.insets.left = 20;
        c.insets.right = 6;
        add(titleLabel, c);
        // REMAINDER ends the row, so the separator fills the rest of the title row. Its weightx of
        // 1.0 lets it take the spare width.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        c.insets.left = 0;
        c.insets.right = 20;
        add(new JSeparator(), c);

        c.gridwidth = 1;
        c.weightx = 0.0;
        c.insets.top = 14;
        c.insets.left = 20;
        c.insets.right = 6;
        add(alignmentLabel, c);
        c.weightx = 1.0;
        c.insets.left = 0;
        c.insets.right = 0;
        add(alignmentCombo, c);

        // WIDTH MODULE

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 0.0;
        c.insets.left = 20;
        c.insets.right = 20;
        add(specifyWidthCheck, c);
        c.gridwidth = 1;
        c.insets.top = 0;
        c.insets.right = 0;
        // Two empty labels fill the first columns, so the width field starts indented below the
        // checkbox.
        getContentPane().add(ComponentFactory.createLabel(), c); // indent the following
        c.insets.left = 0;
        getContentPane().add(ComponentFactory.createLabel(), c); // indent the following again
        // A gridheight of 2 makes the width field span the pixels and percent rows to its right.
        c.gridheight = 2;
        c.anchor = GridBagConstraints.EAST;
        c.insets.left = 20;
        add(widthField, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.gridheight = 1;
        c.anchor = GridBagConstraints.CENTER;
        c.insets.left = 6;
        c.insets.right = 20;
        // The pixels radio ends its row, and the percent radio goes into the next row beside the
        // two-row width field.
        add(heightPixelsRadio, c);
        c.insets.top = 6;
        add(heightPercentRadio, c);

        //TAG MODULE
        c.gridwidth = 1;
        c.insets.top = 0;
        c.insets.left = 20;
        c.insets.right = 6;
        add(tagLabel, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.WEST;
        // With fill NONE and a WEST anchor, the tag combo keeps its preferred width and is
        // left-aligned rather than stretched.
        c.fill = GridBagConstraints.NONE;
        c.insets.left = 0;
        c.insets.right = 20;
        add(tagCombo, c);
        //TAG MODULE END

        //Height Module
        c.gridwidth = 1;
        c.weightx = 0.0;
        c.anchor = GridBagConstraints.EAST;
        // Fill is set back to HORIZONTAL here because the tag row had switched it to NONE.
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets.top = 14;
        c.insets.left = 20;
        c.insets.right = 6;
        add(heightLabel, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        c.insets.left = 0;
        c.insets.right = 20;
        add(new JSeparator(), c);

        // ID MODULE

        c.gridwidth = 1;
        c.weightx = 0.0;
        c.anchor = GridBagConstraints.EAST;
        c.insets.left = 20;
        c.insets.right = 0;
        add(idLabel, c);
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.WEST;
        c.insets.left = 0;
        add(idField, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        c.insets.right = 20;
        // The empty label ends the ID row after the two-column ID field.
        getContentPane().add(ComponentFactory.createLabel(), c);

        // OK/CANCEL

        c.anchor = GridBagConstraints.EAST;
        c.insets.left = 20;
        // The bottom inset is set only here; because this is the last add, no other row is
        // affected.
        c.insets.bottom = 20;
        add(buttonPanel, c);

        // Packing first sizes the dialog to its preferred layout, so the centring below works from
        // the final size.
        pack();

        ComponentFactory.centreDialog(this);
    }

    public final void addActionListener(ActionListener actionListener) {
        // Listeners are registered as OK listeners on the helper, so they are not added to this
        // dialog directly.
        listenerSupport.addOkListener(actionListener);
    }

    @Override
    public final void setVisible(boolean b) {
        if (b) {
            // The window is brought forward only when it is being shown, before the superclass
            // makes it visible; hiding skips this step.
            SwingUtil.bringToFront(this);
        }
        super.setVisible(b);
    }
}
