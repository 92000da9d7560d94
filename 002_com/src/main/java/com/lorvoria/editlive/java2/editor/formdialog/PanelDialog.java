/*
 * Base for dialogs such as FormPropertiesDialog. initLayout lays out a name row and starts a
 * second row with the extraPanel label, leaving the shared constraints for the subclass to
 * continue. getPanel and isAccepted both hand through to a single DialogButtons instance.
 */
package com.lorvoria.editlive.java2.editor.formdialog;

import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.components.ComponentFactory;
import com.lorvoria.dialog.DialogButtons;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PanelDialog extends JDialog {

    private final JLabel firstLabel  = ComponentFactory.createLabel(Languages.getString(1267));
    /**
     * An empty label whose text the subclass sets; initLayout places it at the start of the second
     * row.
     */
    protected final JLabel extraPanel  = ComponentFactory.createEmptyLabel();

    protected final JTextField nameField = ComponentFactory.createTextField();

    protected final GridBagConstraints constraints = new GridBagConstraints();

    private final DialogButtons layoutHelper = new DialogButtons(this);

    public PanelDialog(Frame owner, String title) {

        super(owner, title);
    }

    protected final void initLayout() {


        getContentPane().setLayout(new GridBagLayout());
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.insets.top = 14;
        constraints.insets.left = 20;


        getContentPane().add(firstLabel, constraints);

        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.fill = GridBagConstraints.HORIZONTAL;

        constraints.insets.left = 8;
        constraints.insets.right = 20;

        getContentPane().add(nameField, constraints);

        // Starts the second row. After a field set to REMAINDER, a gridwidth of 1 begins a new
        // row, and the insets are reset to top 8, left 20 and right 0.
        constraints.gridwidth = 1;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets.top = 8;
        constraints.insets.left = 20;
        constraints.insets.right = 0;

        getContentPane().add(extraPanel, constraints);
    }

    public final JPanel getPanel() {

        return layoutHelper.buildDefaultPanel();
    }
    
    public final boolean isAccepted() {

        return layoutHelper.isAccepted();
    }

}
