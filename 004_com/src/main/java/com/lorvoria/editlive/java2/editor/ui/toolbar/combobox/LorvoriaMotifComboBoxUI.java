package com.lorvoria.editlive.java2.editor.ui.toolbar.combobox;

import com.sun.java.swing.plaf.motif.MotifComboBoxUI;

import javax.swing.plaf.basic.ComboPopup;

/**
 * Motif combo UI whose only change is to use LorvoriaBasicComboPopup as the dropdown.
 */
final class LorvoriaMotifComboBoxUI extends MotifComboBoxUI {

    private static final long serialVersionUID = -2160008623867338507L;

    protected ComboPopup createPopup() {
        return new LorvoriaBasicComboPopup(comboBox);
    }
}
