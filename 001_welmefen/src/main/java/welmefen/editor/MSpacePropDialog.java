/*
 * Edits the width, height and depth of an MSpace through three text fields, in either insert mode
 * (Preview button) or update mode (Apply button). Each value is normalized by BoxUtilities and
 * checked to be a number with a unit before it is written. apply() fills empty fields, validates
 * them in order, finds the target MSpace if none was loaded, and then writes attributes 14, 15 and
 * 16 through checkUpdate. invalidInput records the first failing field so that applyButtonClicked
 * can return focus to it.
 */
package welmefen.editor;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import welmefen.app.EEquation;
import welmefen.app.StyleEditorPanel;
import welmefen.constants.UIConstants;
import welmefen.schema.Box;
import welmefen.schema.MSpace;
import welmefen.util.BoxUtilities;

public class MSpacePropDialog extends PropertiesDialog {

    private MSpace myMSpace;
    /**
     * Starts true and ends true after updateProperties(MSpace); only the SelectionAttributes
     * overload sets it false.
     */
    private boolean doingInsert = true;
    private JPanel mainPanel = new JPanel();
    private JLabel width_label = new JLabel("Width:");
    private JTextField width_size = new JTextField(6);
    private JLabel height_label = new JLabel("Height (ascent):");
    private JTextField height_size = new JTextField(6);
    private JLabel depth_label = new JLabel("Depth (descent):");
    private JTextField depth_size = new JTextField(6);

    public MSpacePropDialog(StyleEditorPanel panel, Frame parentFrame) {
        super(panel, parentFrame);
        initUI();
    }

    public MSpacePropDialog(StyleEditorPanel panel, Dialog parentDialog) {
        super(panel, parentDialog);
        initUI();
    }

    private void initUI() {
        setModal(true);
        setTitle("MSpace Properties");
        setBackground(editorPanel.myColor);
        setFont(UIConstants.DIALOG_FONT);
        Container contentPane = getContentPane();
        contentPane.setLayout(new GridBagLayout());
        mainPanel.setBackground(editorPanel.myColor);
        mainPanel.setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(3, 3, 3, 6);
        gbc.weightx = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        // Each row pairs a RELATIVE-width label with a REMAINDER-width field, which puts the label
        // and field on one grid row and starts the next pair on a new row.
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        mainPanel.add(width_label, gbc);
        gbc.insets = new Insets(3, 6, 3, 3);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        mainPanel.add(width_size, gbc);
        width_size.setText("0.0em");

        gbc.insets = new Insets(3, 3, 3, 6);
        gbc.weightx = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        mainPanel.add(height_label, gbc);
        gbc.insets = new Insets(3, 6, 3, 3);
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        mainPanel.add(height_size, gbc);
        height_size.setText("0.0ex");

        gbc.insets = new Insets(3, 3, 3, 6);
        gbc.weightx = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        mainPanel.add(depth_label, gbc);
        gbc.insets = new Insets(3, 6, 3, 3);
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        mainPanel.add(depth_size, gbc);
        depth_size.setText("0.0ex");

        //Button Panel
        buttonPanel.setBackground(editorPanel.myColorDark);
        buttonPanel.setLayout(new GridBagLayout());
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.CENTER;
        buttonPanel.add(okButton, gbc);
        buttonPanel.add(applyButton, gbc);
        buttonPanel.add(cancelButton, gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        // The help button takes the remaining width and horizontal weight, so it is pushed to the
        // east edge while OK, Apply and Cancel stay grouped on the left.
        buttonPanel.add(helpButton, gbc);
        gbc.insets = new Insets(5, 5, 2, 5);
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        contentPane.add(mainPanel, gbc);
        gbc.insets = new Insets(5, 2, 5, 5);
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        contentPane.add(buttonPanel, gbc);
        // The dialog itself listens for keys and Enter on all three fields.
        width_size.addKeyListener(this);
        height_size.addKeyListener(this);
        depth_size.addKeyListener(this);
        width_size.addActionListener(this);
        height_size.addActionListener(this);
        depth_size.addActionListener(this);
        firstFocusable = width_size;
        pack();
        setResizable(false);
    }

    protected void apply() {
        if (myMSpace == null) {
            if (sAttribs == null || sAttribs.top == null) {
                return;
            }
        }

        // An empty field is refilled before validation so that it passes as zero instead of
        // failing. The caret is put at 5, the length of "0.0em", which places it at the end.
        if (width_size.getText().length() == 0) {
            width_size.setText("0.0em");
            width_size.setCaretPosition(5);
        }
        if (height_size.getText().length() == 0) {
            height_size.setText("0.0em");
            height_size.setCaretPosition(5);
        }
        if (depth_size.getText().length() == 0) {
            depth_size.setText("0.0em");
            depth_size.setCaretPosition(5);
        }

        valid = validateProperties();
        if (valid) {
            if (myMSpace == null) {
                // Descend through single-child MRows to reach the MSpace.
                Box b = sAttribs.top;
                while (b.getClass().getName().equals("welmefen.schema.MRow")
                        && b.getNumChildren() == 1) {
                    b = b.getChild(0);
                }
                // If the unwrapped box is not an MSpace, nothing is written and Apply stays
                // enabled.
                if (!(b instanceof MSpace)) {
                    return;
                }
                myMSpace = (MSpace) b;
            }
            // 14, 15 and 16 are the width, height and depth attributes
            checkUpdate(myMSpace, (short) 14, width_size.getText());
            checkUpdate(myMSpace, (short) 15, height_size.getText());
            checkUpdate(myMSpace, (short) 16, depth_size.getText());
            editorPanel.clearSelection();
            editorPanel.repaintEquation();
            applyButton.setEnabled(false);
        }
    }

    /**
     * The nested call switches the dialog to insert mode, so the mode, title and button text are
     * reset to update afterwards.
     */
    public void updateProperties(SelectionAttributes attribs) {
        sAttribs = attribs;
        if (sAttribs.top instanceof MSpace) {
            myMSpace = (MSpace) sAttribs.top;
            updateProperties(myMSpace);
        }
        doingInsert = false;
        setTitle("MSpace Properties");
        applyButton.setText("Apply");
    }

    public void updateProperties(MSpace mSpace) {
        myMSpace = mSpace;
        if (sAttribs != null && sAttribs.top == myMSpace) {
            editorPanel.highlightAncestry();
        }
        // getExplicitAttribute returns null when the attribute was not set on the element, so each
        // field then shows its default instead.
        String attrValue = myMSpace.getExplicitAttribute((short) 14);
        if (attrValue != null) {
            width_size.setText(attrValue);
        } else {
            width_size.setText("0.0em");
        }
        attrValue = myMSpace.getExplicitAttribute((short) 15);
        if (attrValue != null) {
            height_size.setText(attrValue);
        } else {
            height_size.setText("0.0ex");
        }
        attrValue = myMSpace.getExplicitAttribute((short) 16);
        if (attrValue != null) {
            depth_size.setText(attrValue);
        } else {
            depth_size.setText("0.0ex");
        }

        // The fields were just loaded from the model, so there is nothing new to apply yet.
        applyButton.setEnabled(false);
        doingInsert = true;
        setTitle("Insert MSpace");
        applyButton.setText("Preview");
    }

    protected void applyButtonClicked() {
        apply();
        if (valid) {
            okButton.requestFocusInWindow();
        } else {
            invalidInput.requestFocusInWindow();
        }
    }

    protected void cancelButtonClicked() {
        // This undo removes the inserted MSpace. The repaint below runs in both modes.
        if (doingInsert) {
            ((EEquation) editorPanel.getMathMLDocument()).undo();
        }
        hide();
        editorPanel.repaintEquation();
        editorPanel.updateProperties();
        editorPanel.highlightAncestry();
        editorPanel.renewFocus();
    }

    /**
     * Fields are checked in the order width, height, depth, and checking stops at the first
     * failure. So one call shows at most one alert and records exactly one invalidInput.
     */
    protected boolean validateProperties() {
        if (!validateValue(width_size, (short) 14)) {
            showAlertMessage("width");
            invalidInput = width_size;
            return false;
        }
        if (!validateValue(height_size, (short) 15)) {
            showAlertMessage("height");
            invalidInput = height_size;
            return false;
        }
        if (!validateValue(depth_size, (short) 16)) {
            showAlertMessage("depth");
            invalidInput = depth_size;
            return false;
        }
        return true;
    }

    private boolean validateValue(JTextField field, short attribute) {
        // The normalized text is written back into the field even when it turns out valid, so the
        // user sees the normalized value. If normalization yields "", the field gets a single
        // space and a selection, so the next keystroke replaces it.
        String valueText = field.getText().toLowerCase();
        valueText = BoxUtilities.fixNumbersWithUnitList(valueText, attribute);
        field.setText(valueText);
        if (valueText.equals("")) {
            field.setText(" ");
            field.selectAll();
            field.requestFocusInWindow();
            return false;
        }
        if (!BoxUtilities.isNumberWithUnit(valueText)) {
            field.selectAll();
            field.requestFocusInWindow();
            return false;
        }
        return true;
    }
}
