package com.lorvoria.editlive.java2.editor.ui.toolbar.combobox;

import com.sun.java.swing.plaf.windows.WindowsComboBoxUI;

import javax.swing.plaf.basic.ComboPopup;

/**
 * Windows combo UI whose only change is to use LorvoriaBasicComboPopup as the dropdown.
 */
final class LorvoriaWindowsComboBoxUI extends WindowsComboBoxUI {

    protected ComboPopup createPopup() {
        return new LorvoriaBasicComboPopup(comboBox);
    }
}
