/*
 * Splits a dimension string into its number text and unit suffix, using "px" when nothing follows
 * the last digit. DimensionSettings calls extractUnit first and passes its result into
 * extractValue, which strips that suffix.
 */
package com.lorvoria.editlive.java2.editor.table;

public final class DimensionParser {
    public static final String DEFAULT_UNIT = "px";

    public String extractUnit(String fieldText) {
        int startIndexOfUnit = getIndexOfFirstUnitChar(fieldText);
        String unit = fieldText.substring(startIndexOfUnit);
        if (!"".equals(unit)) {
            return unit;
        } else {
            return DEFAULT_UNIT;
        }
    }

    public String extractValue(String fieldText, String unit) {
        if (fieldText.endsWith(unit)) {
            return fieldText.substring(0, fieldText.length() - unit.length());
        } else {
            return fieldText;
        }
    }

    private int getIndexOfFirstUnitChar(String widthFieldText) {
        int startIndexOfUnit = widthFieldText.length() - 1;
        // Scans backwards for the last digit, and the unit starts just after it. So "12.5em" gives
        // "em", and "100" gives an empty unit, which extractUnit replaces with "px".
        for (int i = widthFieldText.length() - 1; i >= 0; i--) {
            char c = widthFieldText.charAt(i);
            if (Character.isDigit(c)) {
                startIndexOfUnit = i + 1;
                break;
            }
        }
        return startIndexOfUnit;
    }
}
