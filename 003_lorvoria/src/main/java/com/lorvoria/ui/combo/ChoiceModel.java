/*
 * A JComboBox subclass that only passes empty or array-filled construction through to JComboBox.
 */
package com.lorvoria.ui.combo;

import javax.swing.JComboBox;

/**
 * The editor's combo box.
 */
public class ChoiceModel<T> extends JComboBox<T> {

    public ChoiceModel() {
        super();
    }

    public ChoiceModel(T[] items) {
        super(items);
    }
}
