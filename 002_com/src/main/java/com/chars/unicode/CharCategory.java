/*
 * Answers letter and punctuation questions about a single char, using its Unicode general
 * category.
 */
package com.chars.unicode;

/**
 * The Unicode category of a character, as the spell check's word finder asks it.
 */
public final class CharCategory {

    private CharCategory() {
    }

    public static boolean isLetter(final char c) {
        return Character.isLetter(c);
    }

    public static boolean isPunctuation(final char c) {
        // True only for the seven Unicode punctuation categories; symbols such as '+' or '$', and
        // space separators, fall to false.
        switch(Character.getType(c)) {
            case Character.CONNECTOR_PUNCTUATION:
            case Character.DASH_PUNCTUATION:
            case Character.START_PUNCTUATION:
            case Character.END_PUNCTUATION:
            case Character.INITIAL_QUOTE_PUNCTUATION:
            case Character.FINAL_QUOTE_PUNCTUATION:
            case Character.OTHER_PUNCTUATION:
                return true;
            default:
                return false;
        }
    }
}
