/*
 * Sits between a dialog and SizeFieldsUI. It loads a SizeFieldsInfo produced by DimensionSettings
 * into the controls, and it turns the controls back into a CSS size string. The dimension given at
 * construction picks which key readSettings looks up in a settings map.
 */
package com.lorvoria.editlive.java2.editor.table;

import java.util.Map;

import javax.swing.JComponent;

/**
 * Connects the size check box, value field and unit combo to the dimension settings.
 */
public final class SizeFieldsController {
    
    private final String dimension; // either "width" or "height"

    private final DimensionSettings settingsReader = new DimensionSettings();

    final SizeFieldsUI ui;
    
    /**
     * Tab focus is wired here, but actions are wired separately by initActions, which the factory
     * calls.
     */
    SizeFieldsController(SizeFieldsUI ui, String dimension, JComponent prev, JComponent next) {
        this.ui = ui;
        this.dimension = dimension;
        initTabFocusing(prev, next);
    }

    public void readSettings(String text) {
        SizeFieldsInfo info = settingsReader.read(text);
        setFields(info);
    }
    
    public void readSettings(Map settings, String differentSizesFlag) {
        SizeFieldsInfo info = settingsReader.read(settings, differentSizesFlag, dimension);
        setFields(info);
    }
    
    boolean hasValidSize() {
        String sizeTextBox = ui.getValue();
        return ui.isSelected() && hasValidValue(sizeTextBox);
    }

    void initTabFocusing(JComponent prev, JComponent next) {
        ui.initTabFocusing(prev, next);
    }
    
    void initActions() {
        ui.initActions();
    }

    /**
     * For example, 120 with % gives 120%. Returns null when the checkbox is not fully checked or
     * the text is empty.
     */
    String getSizeAttribute() {
        if (hasValidSize()) {
            return getValueWithUnit();
        }
        return null;
    }

    /**
     * False only in the partial state, so both checked and unchecked count as changing.
     */
    boolean isChangingSizeAttribute() {
        return !ui.isPartial();
    }

    private String getValueWithUnit() {
        return ui.getValue() + ui.getSelectedUnit();
    }

    private boolean hasValidValue(String sizeTextBox) {
        return sizeTextBox.length() != 0;
    }
    
    private void setFields(SizeFieldsInfo info) {
        ui.setFields(info);
        // The controls are enabled only for CHECKED; partial and unchecked both disable them.
        boolean enableControls = info.getCheckState() == SizeFieldsUI.CHECKED;
        ui.setEnabled(enableControls);
    }
}
