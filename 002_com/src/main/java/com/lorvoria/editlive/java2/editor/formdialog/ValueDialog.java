/*
 * Edits a name, a value and a tabindex. Below the name row it adds the value label and field, then
 * loadAttributes appends the tabindex row and the buttons and fills the fields.
 */
package com.lorvoria.editlive.java2.editor.formdialog;

import com.lorvoria.editlive.util.dialog.FormLayout;

import java.awt.Container;
import java.awt.Frame;
import java.util.Map;

public final class ValueDialog extends AttributeDialog {

    public ValueDialog(Frame owner, Map<Object, Object> attributes, String title) {

        super(owner, title);

        layoutFields(constraints);

        //layout the rest of this dialog
        Container contentPane = getContentPane();

        FormLayout.addLabel(constraints, contentPane, valueLabel);
        FormLayout.addField(constraints, contentPane, valueField);

        loadAttributes(attributes);
    }

    public final Map<Object, Object> getAttributes() {

        // Writes the fields into the caller's map and returns that same map.
        saveAttributes();
        return attributes;
    }
}
