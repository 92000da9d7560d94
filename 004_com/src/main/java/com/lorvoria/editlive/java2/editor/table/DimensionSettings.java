/*
 * Turns a table dimension setting into a SizeFieldsInfo holding a code, a value text and a unit.
 * The map overload looks up the dimension value first. A missing or empty value gives code 0. A
 * present value whose flag entry is true gives code 1 with no value. Otherwise the text is parsed
 * by the string overload, which gives code 2 plus the split value and unit.
 */
package com.lorvoria.editlive.java2.editor.table;

import java.util.Map;

public final class DimensionSettings {
    private final DimensionParser parser = new DimensionParser();

    public SizeFieldsInfo read(String fieldText) {
        if (isValidValue(fieldText)) {
            String unit = parser.extractUnit(fieldText);
            String value = parser.extractValue(fieldText, unit);
            return new SizeFieldsInfo(2, value, unit);
        }
        return createSettingNotFoundInfo();
    }

    private SizeFieldsInfo createSettingNotFoundInfo() {
        return new SizeFieldsInfo(0, "", DimensionParser.DEFAULT_UNIT);
    }

    public SizeFieldsInfo read(Map settings, String flag, String dimension) {
        Object value = settings.get(dimension);
        if (isValidValue(value)) {
            if (getBoolean(settings, flag)) {
                return createSettingDifferentInfo();
            }
            String fieldText = value.toString();
            return read(fieldText);
        }
        return createSettingNotFoundInfo();
    }

    private boolean getBoolean(Map settings, String flag) {
        Object value = settings.get(flag);
        // Only the String "true" matches, so a Boolean.TRUE stored under the flag counts as false.
        return "true".equals(value);
    }

    private boolean isValidValue(Object value) {
        return value != null && !"".equals(value);
    }

    private SizeFieldsInfo createSettingDifferentInfo() {
        return new SizeFieldsInfo(1, "", DimensionParser.DEFAULT_UNIT);
    }
}
