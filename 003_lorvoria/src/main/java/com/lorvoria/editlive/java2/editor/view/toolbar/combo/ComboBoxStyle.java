package com.lorvoria.editlive.java2.editor.view.toolbar.combo;

/**
 * How a combo box is drawn: as the look and feel draws it, or as a flat box with a line border.
 */
public enum ComboBoxStyle {
    Default, Boxed
}
