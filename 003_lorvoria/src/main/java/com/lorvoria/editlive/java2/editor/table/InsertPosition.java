package com.lorvoria.editlive.java2.editor.table;

/**
 * Where new rows or columns go relative to the selected cell.
 */
public final class InsertPosition {

    private InsertPosition() {
    }

    public enum VerticalSide {
        ABOVE, BELOW
    }

    public enum HorizontalSide {
        LEFT, RIGHT
    }
}
