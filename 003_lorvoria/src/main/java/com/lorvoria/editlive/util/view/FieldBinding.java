package com.lorvoria.editlive.util.view;

import java.util.Map;

import javax.swing.text.JTextComponent;
import javax.swing.text.html.HTML;

/**
 * Copies the text of a form dialog's fields into the attribute map of the element being edited.
 * An empty field stores null, so the attribute is left off the element.
 */
public final class FieldBinding {

    private FieldBinding() {
    }

    public static void storeValue(Map<Object, Object> attributes, Object key, JTextComponent field) {
        final String text = field.getText();
        attributes.put(key, text.isEmpty() ? null : text);
    }

    public static void bind(Map<Object, Object> attributes, Object key, JTextComponent field) {
        storeValue(attributes, key, field);
    }

    public static void bind(JTextComponent nameField, Map<Object, Object> attributes) {
        storeName(nameField, attributes);
    }

    public static void storeName(JTextComponent nameField, Map<Object, Object> attributes) {
        storeValue(attributes, HTML.Attribute.NAME, nameField);
    }

    public static void storeSize(JTextComponent sizeField, Map<Object, Object> attributes) {
        storeValue(attributes, HTML.Attribute.SIZE, sizeField);
    }
}
