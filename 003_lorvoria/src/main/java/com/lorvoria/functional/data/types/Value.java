package com.lorvoria.functional.data.types;

/**
 * A text value; its string form is the text.
 */
public final class Value {
    private final String text;

    private Value(String text) {
        this.text = text;
    }

    public static Value of(String text) {
        return new Value(text);
    }

    @Override
    public String toString() {
        return text;
    }
}
