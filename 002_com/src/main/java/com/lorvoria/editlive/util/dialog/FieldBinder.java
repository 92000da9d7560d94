package com.lorvoria.editlive.util.dialog;

import java.util.Map;

import javax.swing.text.JTextComponent;
import javax.swing.text.html.HTML;

/**
 * Writes what the fields of a form dialog hold into the attributes of the element it edits; an
 * empty field removes its attribute.
 */
public final class FieldBinder {

    private FieldBinder() {
    }

    public static void storeText(final Map<Object, Object> attributes, final Object key, final JTextComponent field) {
        final String text = field.getText().trim();
        if(text.length() == 0) {
            attributes.remove(key);
        }
        else {
            attributes.put(key, text);
        }
    }

    public static void storeName(final JTextComponent field, final Map<Object, Object> attributes) {
        storeText(attributes, HTML.Attribute.NAME, field);
    }

    public static void storeSize(final JTextComponent field, final Map<Object, Object> attributes) {
        storeText(attributes, HTML.Attribute.SIZE, field);
    }
}
