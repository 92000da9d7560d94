package com.lorvoria.editlive.java2.editor.units;

/**
 * Splits CSS lengths such as "50px" or "25%" into number and unit.
 */
public final class UnitStripper {

    private UnitStripper() {
    }

    /**
     * The letters or percent sign after the number ("px", "%", "em"), or "" for a bare number.
     */
    public static String getUnit(final String length) {
        final String s = length.trim();
        int end = s.length();
        while(end > 0 && (Character.isLetter(s.charAt(end - 1)) || s.charAt(end - 1) == '%')) {
            end--;
        }
        return s.substring(end);
    }

    /**
     * The number before the given unit; text that does not end with the unit comes back trimmed.
     */
    public static String stripUnit(final String length, final String unit) {
        final String s = length.trim();
        return unit != null && unit.length() > 0 && s.toLowerCase().endsWith(unit.toLowerCase())
            ? s.substring(0, s.length() - unit.length()).trim() : s;
    }

    public static String strip(final String length, final String unit) {
        return stripUnit(length, unit);
    }
}
