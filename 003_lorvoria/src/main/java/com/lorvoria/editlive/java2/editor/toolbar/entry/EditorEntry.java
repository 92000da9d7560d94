package com.lorvoria.editlive.java2.editor.toolbar.entry;

import javax.swing.JComponent;

/**
 * A component that edits one value, and the value it currently holds.
 */
public interface EditorEntry<T> {

    JComponent getComponent();

    T getValue();
}
