package com.lorvoria.editlive.util.view;

import com.lorvoria.editlive.util.gui.AlignmentComboBox;

import javax.swing.JComboBox;

/**
 * Combo boxes shared by the editor's dialogs.
 */
public final class ComboBoxes {

    private ComboBoxes() {
    }

    /**
     * The align choices of an image or embedded object: none, left, right, top, middle, bottom.
     */
    public static JComboBox createAlignComboBox() {
        return new AlignmentComboBox(true);
    }
}
