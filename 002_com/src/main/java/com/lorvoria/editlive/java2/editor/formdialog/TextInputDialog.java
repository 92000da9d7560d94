/*
 * Edits a text input's name, size and tabindex through the three fields of
 * AbstractAttributeDialog. The constructor runs initLayout and then layoutDialog, which ends by
 * calling loadAttributes here.
 */
package com.lorvoria.editlive.java2.editor.formdialog;

import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.dialog.FieldBinder;
import com.lorvoria.functional.function.Consumer;
import com.lorvoria.functional.Actions;
import com.lorvoria.fn.Maps;

import java.awt.Frame;
import java.util.Map;

import javax.swing.JTextField;
import javax.swing.text.html.HTML;

public final class TextInputDialog extends AbstractAttributeDialog {

    public TextInputDialog(Frame owner, Map<Object, Object> attributes) {
        super(owner, Languages.getString(1279));

        initLayout();
        layoutDialog(attributes, constraints);
    }

    @Override
    protected final void loadAttributes(Map<Object, Object> attributes) {
        // The keys map to firstField, thirdField and secondField, the same pairing that
        // getAttributes writes back.
        bindField(attributes, HTML.Attribute.NAME, firstField);
        bindField(attributes, HTML.Attribute.SIZE, thirdField);
        bindField(attributes, "tabindex", secondField);
    }

    private static void bindField(Map<Object, Object> attributes, Object key, final JTextField field) {
        Consumer <Object> setField = new Consumer<Object>() {
            public final void perform(Object arg) { field.setText(arg.toString()); }
        };

        // Sets the field only when a value is found for the key; otherwise the no-op leaves the
        // field unchanged.
        Maps.lookup(attributes, key).ifPresentOrElse(setField, Actions.NO_OP);
    }

    public final Map<Object, Object> getAttributes() {

        FieldBinder.storeName(firstField, attributes);
        FieldBinder.storeSize(thirdField, attributes);

        final String tabIndex = secondField.getText();

        // An empty tabindex is stored as null, so the key is kept, while "3" is stored as "3". The
        // map returned is the caller's own.
        attributes.put("tabindex", tabIndex.isEmpty() ? null : tabIndex);

        return attributes;
    }
}
