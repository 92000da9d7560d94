package com.lorvoria.editlive.util.dialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;

/**
 * Lays the form dialogs out in a grid bag: a label and its field to a row, then the buttons at the
 * bottom right. The constraints are shared and changed in place, row after row.
 */
public final class FormLayout {

    private FormLayout() {
    }

    public static void addLabel(final GridBagConstraints c, final Container container, final Component label) {
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_START;
        c.insets.left = 20;
        c.insets.right = 0;
        container.add(label, c);
    }

    public static void addField(final GridBagConstraints c, final Container container, final Component field) {
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets.left = 8;
        c.insets.right = 20;
        container.add(field, c);
    }

    public static void addRow(final GridBagConstraints c, final Container container, final Component label, final Component field) {
        addLabel(c, container, label);
        addField(c, container, field);
    }

    public static void addButtonPanel(final GridBagConstraints c, final Container container, final Component buttons) {
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_END;
        c.insets.top = 18;
        c.insets.bottom = 15;
        c.insets.right = 20;
        container.add(buttons, c);
    }

    public static void add(final Container container, final Component component, final GridBagConstraints c) {
        container.add(component, c);
    }
}
