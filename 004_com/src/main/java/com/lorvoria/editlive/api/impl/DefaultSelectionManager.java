/*
 * Answers selection queries by delegating each one to the ECaret passed in, keeping no state of
 * its own, so every result reflects the caret's current selection.
 */
package com.lorvoria.editlive.api.impl;

import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.view.selection.SelectionManager;

import java.util.Collection;
import java.util.List;

import javax.swing.text.Caret;
import javax.swing.text.Element;

public final class DefaultSelectionManager implements SelectionManager {

    private final ECaret caret;

    public DefaultSelectionManager(final ECaret caret) {
        this.caret = caret;
    }

    public Caret getCaret() {
        return caret;
    }

    public Collection<Element> getCellsAtCursor() {
        return caret.getCellsAtCursor();
    }

    /**
     * Returns the caret's dot element, so which end of the selection it comes from depends on
     * where the caret's dot lies.
     */
    public Element getElementAtBeginningOfSelection() {
        return caret.getDotElement();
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
