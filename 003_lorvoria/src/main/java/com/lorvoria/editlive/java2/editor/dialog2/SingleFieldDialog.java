/*
 * Dialog with a name label and field on the first row, a message label on the next row, and
 * OK/Cancel buttons from an OkCancelDialog helper. Subclasses call layoutFields to build the rows,
 * place the panel returned by getPanel, and read isConfirmed for the helper's result.
 */
package com.lorvoria.editlive.java2.editor.dialog2;

import com.lorvoria.components.ComponentFactory;
import com.lorvoria.dialog.OkCancelDialog;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.view.SwingUtil;

import java.awt.Frame;
import java.awt.GridBagConstraints;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SingleFieldDialog extends JDialog {
    private final JLabel nameLabel = ComponentFactory.createLabel(Languages.getString(1267));
    protected final JLabel messageLabel = ComponentFactory.createLabel();
    protected final JTextField nameField = ComponentFactory.createTextField();
    protected final GridBagConstraints layoutConstraints = new GridBagConstraints();
    private final OkCancelDialog dialogHelper = new OkCancelDialog(this);

    public SingleFieldDialog(Frame owner, final String title) {
        super(owner, title);
    }

    protected final void layoutFields() {
        // LAYOUT
        getContentPane().setLayout(new java.awt.GridBagLayout());
        layoutConstraints.anchor = GridBagConstraints.LINE_START;
        layoutConstraints.insets.top = 14;
        layoutConstraints.insets.left = 20;
        getContentPane().add(nameLabel, layoutConstraints);
        // REMAINDER ends the first row, so the message label added below starts a new row.
        layoutConstraints.gridwidth = GridBagConstraints.REMAINDER; //end row
        layoutConstraints.fill = GridBagConstraints.HORIZONTAL;
        layoutConstraints.insets.left = 8;
        layoutConstraints.insets.right = 20;
        getContentPane().add(nameField, layoutConstraints);
        // Resets to single-cell, unstretched placement with an 8-pixel top gap; these values stay
        // in layoutConstraints for anything a subclass adds afterwards.
        layoutConstraints.gridwidth = 1;
        layoutConstraints.fill = GridBagConstraints.NONE;
        layoutConstraints.insets.top = 8;
        layoutConstraints.insets.left = 20;
        layoutConstraints.insets.right = 0;
        getContentPane().add(messageLabel, layoutConstraints);
    }

    /**
     * Does not add the panel to the dialog; it only returns what dialogHelper.createPanel builds,
     * so the caller decides where the panel goes.
     */
    public final JPanel getPanel() {
        return dialogHelper.createPanel();
    }

    public final boolean isConfirmed() {
        return dialogHelper.isConfirmed();
    }

    @Override
    public void setVisible(boolean b) {
        if (b) {
            SwingUtil.bringToFront(this);
        }

        super.setVisible(b);
    }
}
