/*
 * Supplies the layout and wiring for a dialog that edits an attribute map through three text
 * fields and a DialogButtons button panel. A subclass must call initLayout and then layoutDialog,
 * in that order, because both add to the content pane using the same GridBagConstraints, so rows
 * appear in call order. layoutDialog keeps the map, adds the remaining rows and the buttons, and
 * prepares the dialog through DialogUtils. Only after that does it call the subclass's
 * loadAttributes to fill the fields.
 */
package com.lorvoria.editlive.java2.editor.formdialog;

import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.ui.DialogUtils;
import com.lorvoria.editlive.util.swing.FieldDocument;
import com.lorvoria.editlive.util.dialog.FormLayout;
import com.lorvoria.components.ComponentFactory;
import com.lorvoria.dialog.DialogButtons;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public abstract class AbstractAttributeDialog extends JDialog {

    private JLabel firstLabel  = ComponentFactory.createLabel(Languages.getString(1276));
    private JLabel secondLabel = ComponentFactory.createLabel(Languages.getString(1277));

    protected final JTextField secondField  = ComponentFactory.createTextField();
    private final JLabel thirdLabel       = ComponentFactory.createLabel(Languages.getString(1267));
    protected final JTextField firstField     = ComponentFactory.createTextField();
    protected final JTextField thirdField   = ComponentFactory.createTextField();

    /**
     * These are separate Document instances, installed by initLayout in thirdField and
     * secondField. Sharing one Document between them would make both fields show the same text.
     */
    private final FieldDocument firstDocument   = new FieldDocument();
    private final FieldDocument secondDocument  = new FieldDocument();

    /**
     * This is shared, mutable layout state. Each layout step changes it, and later rows inherit
     * whatever settings it was left with.
     */
    protected final GridBagConstraints constraints = new GridBagConstraints();
    private final DialogButtons layoutHelper = new DialogButtons(this);

    /**
     * Null until layoutDialog stores the caller's map. It holds that same map object rather than a
     * copy.
     */
    protected Map<Object, Object> attributes;

    public AbstractAttributeDialog(Frame owner, String title)
            throws HeadlessException {

        super(owner, title);
    }

    protected final void initLayout() {

        setResizable(false);

        thirdField.setDocument(firstDocument);
        secondField.setDocument(secondDocument);

        getContentPane().setLayout(new GridBagLayout());
        // The first row is thirdLabel followed by firstField, and the field takes the rest of the
        // row and stretches horizontally. The constraints keep these settings afterwards, when
        // layoutDialog continues with them.
        constraints.anchor = GridBagConstraints.LINE_END;
        constraints.insets.top = 14;
        constraints.insets.left = 20;

        getContentPane().add(thirdLabel, constraints);

        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.fill = GridBagConstraints.HORIZONTAL;

        constraints.insets.left = 8;
        constraints.insets.right = 20;

        getContentPane().add(firstField, constraints);
    }

    public final boolean isAccepted() {

        return layoutHelper.isAccepted();
    }

    protected final void layoutDialog(Map<Object, Object> attributes, GridBagConstraints constraints) {

        this.attributes = attributes;

        final Container contentPane = getContentPane();

        //layout the rest of this dialog

        FormLayout.addRow(constraints, contentPane, firstLabel, thirdField);
        FormLayout.addRow(constraints, contentPane, secondLabel, secondField);
        FormLayout.addButtonPanel(constraints, contentPane, layoutHelper.buildDefaultPanel());

        // Runs after every row is added and before loadAttributes, so the fields are filled only
        // once the dialog is fully built.
        DialogUtils.prepare(this);

        loadAttributes(attributes);
    }


    protected abstract void loadAttributes(Map<Object, Object> attributes);
}
