/*
 * Exposes caret and table-cell selection state through the SelectionManager interface by
 * forwarding each query to one CaretState, which also serves as the Swing Caret returned by
 * getCaret. No state is held apart from that caret, so every answer reflects the caret at the
 * moment of the call.
 */
package com.lorvoria.editlive.api.adapter;

import com.lorvoria.editlive.java2.editor.caret.CaretState;
import com.lorvoria.editlive.view.selection.SelectionManager;

import java.util.Collection;
import java.util.List;

import javax.swing.text.Caret;
import javax.swing.text.Element;

public class SelectionManagerImpl implements SelectionManager {
    
    private final CaretState caret;

    public SelectionManagerImpl(CaretState caret) {
        this.caret = caret;
    }

    public Caret getCaret() {
        return caret;
    }

    public Collection<Element> getCellsAtCursor() {
        return caret.getCellsAtCursor();
    }

    public Element getElementAtBeginningOfSelection() {
        return caret.getElementAtBeginningOfSelection();
    }

    public List<Element> getSelectedCells() {
        return caret.getSelectedCells();
    }

    public List<Element> getSelectedElements() {
        return caret.getSelectedElements();
    }

    public boolean isElementSelectionMode() {
        return caret.isElementSelectionMode();
    }

}
