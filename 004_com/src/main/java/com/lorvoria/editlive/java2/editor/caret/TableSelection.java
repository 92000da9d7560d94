package com.lorvoria.editlive.java2.editor.caret;

import javax.swing.text.Element;

/**
 * Interface for table selection handling that the CaretKeyListener and CaretMouseListener
 * depend on.
 */
public interface TableSelection {

    /**
     * Enables or disables table selection modes
     *
     * @param value boolean, true if in table mode, false otherwise
     */
    void setTableMode(boolean value);

    /**
     * While true, mouse drags update the table selection but no longer move the caret.
     */
    boolean isTableCellMode();

    /**
     * ensures that table mode is set if necessary
     */
    void checkTableSelectionForMoveTo(int pos);

    /**
     * A press inside a selected cell counts as inside the selection, which can keep it on a popup
     * trigger.
     */
    boolean isCellSelected(Element cell);
}
