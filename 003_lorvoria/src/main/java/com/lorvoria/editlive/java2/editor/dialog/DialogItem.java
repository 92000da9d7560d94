package com.lorvoria.editlive.java2.editor.dialog;

import com.lorvoria.editlive.java2.editor.toolbar.entry.EditorEntry;

import javax.swing.Icon;

/**
 * One choice of an {@link ItemDialog}: how it is shown in the list of choices, and the entry that
 * edits its value.
 */
public final class DialogItem<T> {

    public final Icon icon;
    public final String label;
    public final String tooltip;
    public final EditorEntry<T> entry;

    public DialogItem(Icon icon, String label, String tooltip, EditorEntry<T> entry) {
        this.icon = icon;
        this.label = label;
        this.tooltip = tooltip;
        this.entry = entry;
    }
}
