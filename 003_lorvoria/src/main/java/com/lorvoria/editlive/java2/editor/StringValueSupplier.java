/*
 * Builds a new StyleAction on the pane's command handler and sets its "value" property to the
 * string form of the stored value.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.ui.pane.EditorPane;

import com.lorvoria.editlive.java2.editor.style.StyleAction;
import com.lorvoria.functional.function.Supplier;

final class StringValueSupplier extends Supplier {

    private EditorPane editorPane;
    private Object value;

    StringValueSupplier(EditorPane editorPane, Object value) {
        this.editorPane = editorPane;
        this.value = value;
    }

    @Override
    public final Object get() {
        // value must be non-null; otherwise toString throws NullPointerException when get is
        // called.
        String v = value.toString();
        StyleAction styleAction = new StyleAction(editorPane.commandHandler);
        styleAction.putValue("value", v);
        return styleAction;
    }
}
