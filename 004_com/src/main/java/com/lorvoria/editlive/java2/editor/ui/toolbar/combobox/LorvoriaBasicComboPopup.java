package com.lorvoria.editlive.java2.editor.ui.toolbar.combobox;

import com.lorvoria.editlive.util.gui.ViewUtils;

import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.plaf.basic.BasicComboPopup;

public final class LorvoriaBasicComboPopup extends BasicComboPopup {

    private final JComboBox _combo;
    /**
     * Client property key. PopulatingComboBox sets it to TRUE on style combos, and
     * ModernComboBoxUI then builds this popup for them.
     */
    public static final String IS_STYLE_COMBO = "LorvoriaStyleCombo"; // See PopulatingComboBox

    public LorvoriaBasicComboPopup(JComboBox combo) {
        super(combo);
        this._combo = combo;
        setLayout(new GridLayout());
    }

    public void show() {
        // The cast requires the combo to use an LorvoriaActionComboBoxModel. The size is set before
        // super.show() so it applies to this showing.
        new ViewUtils().setSizeOfPopup(this, ((LorvoriaActionComboBoxModel)_combo.getModel()));
        super.show();
    }

}
