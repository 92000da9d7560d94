package com.lorvoria.editlive.view.selection;

import java.util.Collection;
import java.util.List;

import javax.swing.text.Caret;
import javax.swing.text.Element;

/**
 * The editor's selection: text, table cells, or whole elements (element selection mode).
 */
public interface SelectionManager {

    Caret getCaret();

    Collection<Element> getCellsAtCursor();

    Element getElementAtBeginningOfSelection();

    List<Element> getSelectedCells();

    List<Element> getSelectedElements();

    boolean isElementSelectionMode();
}
