/*
 * Base for dialogs that edit one form input's attribute map through a name field, a value label
 * and field, a tabindex field and a DialogButtons panel. A subclass constructor calls layoutFields
 * for the name row, places valueLabel and valueField itself, and then calls loadAttributes(map).
 * That call appends the tabindex row and the buttons, prepares the dialog, and copies the NAME,
 * VALUE and tabindex entries into the fields. saveAttributes writes the three fields back into
 * that same map.
 */
package com.lorvoria.editlive.java2.editor.formdialog;

import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.ui.DialogUtils;
import com.lorvoria.editlive.util.dialog.FieldBinder;
import com.lorvoria.editlive.util.swing.FieldDocument;
import com.lorvoria.editlive.util.dialog.FormLayout;
import com.lorvoria.components.ComponentFactory;
import com.lorvoria.dialog.DialogButtons;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.html.HTML;

public class AttributeDialog extends JDialog {

    private JTextField nameField = ComponentFactory.createTextField();
    private JLabel nameLabel = ComponentFactory.createLabel(Languages.getString(1267));

    private JTextField tabIndexField = ComponentFactory.createTextField();
    protected final JLabel valueLabel = ComponentFactory.createLabel(Languages.getString(1275));
    protected final JTextField valueField = ComponentFactory.createTextField();

    private FieldDocument fieldDocument = new FieldDocument();
    private final JLabel tabIndexLabel = ComponentFactory.createLabel(Languages.getString(1277));
    protected final GridBagConstraints constraints = new GridBagConstraints();
    private final DialogButtons layoutHelper = new DialogButtons(this);

    /**
     * Package-private and null until loadAttributes(Map) runs. Both the static loader and
     * saveAttributes read it, so that call must come first.
     */
    Map<Object, Object> attributes;

    public AttributeDialog(Frame owner, String title) {

        super(owner, title);
    }

    /**
     * Adds the first row: the name label, then the name field filling the rest of the row. It
     * leaves the constraints at REMAINDER width, horizontal fill and insets of top 14, left 8 and
     * right 20, for the caller to reset.
     */
    final void layoutFields(GridBagConstraints constraints) {

        tabIndexField.setDocument(fieldDocument);

        getContentPane().setLayout(new GridBagLayout());
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.insets.top = 14;
        constraints.insets.left = 20;

        getContentPane().add(nameLabel, constraints);

        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.fill = GridBagConstraints.HORIZONTAL;

        constraints.insets.left = 8;
        constraints.insets.right = 20;

        getContentPane().add(nameField, constraints);
    }

    protected final void loadAttributes(Map<Object, Object> attributes) {

        this.attributes = attributes;

        setResizable(false);

        Container contentPane = getContentPane();

        FormLayout.addRow(constraints, contentPane, tabIndexLabel, tabIndexField);
        FormLayout.addButtonPanel(constraints, contentPane, layoutHelper.buildDefaultPanel());

        DialogUtils.prepare(this);

        // This resolves to the private static overload that takes an AttributeDialog, so it is not
        // a recursive call. It runs after DialogUtils.prepare, so the dialog is built before its
        // fields are filled.
        loadAttributes(this);
    }

    public final void saveAttributes() {

        saveAttributes(this);
    }

    private static void loadAttributes(AttributeDialog dialog) {

        // Each entry is copied only if its key is present; fields whose key is missing keep
        // whatever text they already had.
        if (dialog.attributes.containsKey(HTML.Attribute.NAME)) {

            dialog.nameField.setText(dialog.attributes.get(HTML.Attribute.NAME).toString());
        }

        if (dialog.attributes.containsKey(HTML.Attribute.VALUE)) {

            dialog.valueField.setText(dialog.attributes.get(HTML.Attribute.VALUE).toString());
        }

        if (dialog.attributes.containsKey("tabindex")) {

            dialog.tabIndexField.setText(dialog.attributes.get("tabindex").toString());

        }
    }

    private static void saveAttributes(AttributeDialog dialog) {

        FieldBinder.storeName(dialog.nameField, dialog.attributes);
        FieldBinder.storeText(dialog.attributes, HTML.Attribute.VALUE, dialog.valueField);
        FieldBinder.storeText(dialog.attributes, "tabindex", dialog.tabIndexField);
    }

    public final boolean isAccepted() {

        return layoutHelper.isAccepted();
    }
}
