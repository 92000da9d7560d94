/*
 * Immutable holder for the checkbox state, size text and unit that DimensionSettings produces and
 * SizeFieldsUI displays.
 */
package com.lorvoria.editlive.java2.editor.table;

public final class SizeFieldsInfo {
    /**
     * Compared against SizeFieldsUI.CHECKED, PARTIAL and UNCHECKED.
     */
    private final int checkState;
    private final String value;
    private final String unit;
    
    public SizeFieldsInfo(int checked, String value, String unit) {
        this.checkState = checked;
        this.value = value;
        this.unit = unit;
    }
    
    public int getCheckState() {
        return checkState;
    }

    public String getValue() {
        return value;
    }

    public String getUnit() {
        return unit;
    }
}
