package com.lorvoria.editlive.style.length;

import com.lorvoria.h.c.a.Maybe;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses the lengths typed into the editor's dialogs: a number with an optional CSS unit
 * ("12", "1.5em", "50%").
 */
public final class LengthParser {

    private static final Pattern LENGTH =
            Pattern.compile("\\s*([-+]?(?:\\d+(?:\\.\\d*)?|\\.\\d+))\\s*(px|pt|pc|em|ex|in|cm|mm|%)?\\s*", Pattern.CASE_INSENSITIVE);

    private final boolean valid;
    private final float value;
    private final String unit;

    private LengthParser(boolean valid, float value, String unit) {
        this.valid = valid;
        this.value = value;
        this.unit = unit;
    }

    public static LengthParser parse(String text) {
        final Matcher m = text == null ? null : LENGTH.matcher(text);
        if (m == null || !m.matches()) {
            return new LengthParser(false, 0, "");
        }
        return new LengthParser(true, Float.parseFloat(m.group(1)), m.group(2) == null ? "" : m.group(2).toLowerCase(Locale.ROOT));
    }

    /**
     * A whole number, surrounding space allowed; anything else is nothing.
     */
    public static Maybe<Integer> parseInteger(String text) {
        try {
            return text == null ? Maybe.<Integer>nothing() : Maybe.of(Integer.valueOf(text.trim()));
        } catch (NumberFormatException e) {
            return Maybe.nothing();
        }
    }

    public boolean isValid() {
        return valid;
    }

    public float getValue() {
        return value;
    }

    /**
     * The unit in lower case, or "" for a bare number.
     */
    public String getUnit() {
        return unit;
    }
}
