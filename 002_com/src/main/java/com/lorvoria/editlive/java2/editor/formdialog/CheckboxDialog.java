/*
 * Edits a checkbox input. Under the name row it places the value label and field, then a label and
 * a checkbox that shows whether the CHECKED attribute holds a value. loadAttributes then adds the
 * tabindex row and the buttons below them.
 */
package com.lorvoria.editlive.java2.editor.formdialog;

import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.dialog.FormLayout;
import com.lorvoria.components.ComponentFactory;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.text.html.HTML;

/**
 * CheckboxDialog is only for a single checkbox for a single input.
 */
public final class CheckboxDialog extends AttributeDialog {

    private final JLabel checkboxLabel = ComponentFactory.createLabel(Languages.getString(1285));
    private final JCheckBox checkedBox = ComponentFactory.createCheckBox();

    public CheckboxDialog(Frame owner, Map<Object, Object> attributes, String title) {

        super(owner, title);

        layoutFields(constraints);

        //layout the rest of this dialog
        final Container contentPane = getContentPane();

        // Resets the settings that layoutFields left behind, so the value label starts a new row
        // one cell wide with a top inset of 8.
        constraints.gridwidth = 1;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets.top = 8;
        constraints.insets.left = 20;
        constraints.insets.right = 0;

        contentPane.add(valueLabel, constraints);

        FormLayout.addField(constraints, contentPane, valueField);
        FormLayout.addLabel(constraints, contentPane, checkboxLabel);
        FormLayout.addField(constraints, contentPane, checkedBox);

        loadAttributes(attributes);

        // If the key holds a non-null value the box is ticked.
        if (attributes.get(HTML.Attribute.CHECKED) != null) {

            checkedBox.setSelected(true);
        }
    }

    public final Map<Object, Object> getAttributes() {

        saveAttributes();

        // Name, value and tabindex are saved first. The CHECKED key is then always written, as
        // "checked" when the box is ticked and null otherwise, so the key stays in the caller's
        // map either way.
        if (checkedBox.isSelected()) {

            attributes.put(HTML.Attribute.CHECKED, "checked");
        } else {

            attributes.put(HTML.Attribute.CHECKED, null);

        }

        return attributes;
    }
}
