package com.lorvoria.editlive.java2.editor.ui.toolbar.combobox;

import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalComboBoxUI;

/**
 * Metal combo UI whose only change is to use LorvoriaBasicComboPopup as the dropdown.
 */
final class LorvoriaMetalComboBoxUI extends MetalComboBoxUI {
    protected ComboPopup createPopup() {
        return new LorvoriaBasicComboPopup(comboBox);
    }
}
