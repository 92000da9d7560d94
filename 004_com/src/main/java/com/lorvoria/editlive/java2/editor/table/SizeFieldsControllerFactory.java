/*
 * Creates a SizeFieldsController over a new SizeFieldsUI for the given controls and wires its
 * checkbox action before returning, so callers receive a ready controller.
 */
package com.lorvoria.editlive.java2.editor.table;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

public final class SizeFieldsControllerFactory {

    public SizeFieldsController create(JCheckBox chkSize, JTextField txtSize, 
            JComboBox cmbSize, String dimension, JComponent prev, 
            JComponent next) {
        SizeFieldsUI ui = new SizeFieldsUI(chkSize, txtSize, cmbSize);
        SizeFieldsController controller = new SizeFieldsController(ui, dimension, prev, next); 
        controller.initActions();
        return controller;
    }
}
