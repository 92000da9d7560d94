/*
 * Decides whether the current selection can take a comment and, as a side effect, moves the pane's
 * selection to the range the comment will cover. isTextSelected picks one case: a table among the
 * selected elements is widened to the whole table; otherwise, in element-selection mode, the first
 * selected element, or the first cell of a selected row, is covered; otherwise the first selected
 * cell is selected. If a case succeeds, the selection must hold text beyond leading newlines; if
 * no case applies or the chosen case fails, an empty selection falls back to the word at the
 * cursor.
 */
package com.lorvoria.editlive.plugins.commenting;

import com.lorvoria.editlive.model.table.TableManager;
import com.lorvoria.editlive.view.EditorActions;
import com.lorvoria.editlive.view.LorvoriaEditorPane;
import com.lorvoria.editlive.view.selection.SelectionManager;

import java.util.List;

import javax.swing.text.Element;

/**
 * Small utility for getting the text selection for comments.
 */
public class CommentingSelectionAction {

    final LorvoriaEditorPane htmlPane;

    private final TableManager manager;
    private final SelectionManager selectionManager;
    private final EditorActions editorActions;

    public CommentingSelectionAction(LorvoriaEditorPane htmlPane,
                                     TableManager helper, SelectionManager selectionManager, EditorActions editorActions) {
        this.htmlPane = htmlPane;

        this.manager = helper;
        this.editorActions = editorActions;
        this.selectionManager = selectionManager;
    }

    /**
     * Checks the correctness of the currently selected text and does any necessary validation / sanity checking /
     * translating.
     * </p>
     * Returns true if there is appropriate text selected.
     */
    boolean isTextSelected() {

        // Stays false when no case applies, which sends the check to the word-at-cursor fallback.
        boolean result = false;

        final List selectedCells = selectionManager.getSelectedCells();
        final List selectedElements = selectionManager.getSelectedElements();

        Element tableElement = determineTableElementIfWholeTableSelected(selectedElements);

        if (selectionManager.isElementSelectionMode() && tableElement == null) {
            result = ensureAllTextInElementSelected(selectedElements);
        } else if (tableElement != null) {
            result = ensureAllTextInTableSelected(tableElement);
        } else if (!selectedCells.isEmpty()) {
            result = hasTextSelectionInCell(selectedCells);
        }
        // A failed case does not end the check: any non-empty selection still counts as
        // commentable through hasTextSelection.
        return result ? checkSelectionHasActualText() : hasTextSelection();
    }

    private boolean checkSelectionHasActualText() {
        String selectedText = htmlPane.getSelectedText();
        // Leading newlines are dropped one at a time, so "\n\nab" leaves "ab" and returns true,
        // while "\n\n" leaves "" and returns false.
        while(selectedText.startsWith("\n")) {
            selectedText = selectedText.substring(1);
        }
        return selectedText.length() > 0;
    }

    private boolean ensureAllTextInElementSelected(List selectedElements) {
        boolean result = false;
        if (!selectedElements.isEmpty()) {
            Element firstElement = (Element) selectedElements.get(0);
            // A selected row is handled through its first child, and only when that child is a
            // table cell.
            if (manager.isATableRow(firstElement)) {
                Element td = firstElement.getElement(0);
                if (td != null && manager.isATableCell(td)) {
                    result = selectTextInCell(td);
                }
            } else {
                result = expandSelectionToContainElement(firstElement);
            }
        }
        return result;
    }

    private boolean hasTextSelectionInCell(List selectedCells) {
        Element firstCell = (Element) selectedCells.get(0);
        htmlPane.setSelectionStart(firstCell.getStartOffset());
        // Stops one short of the cell's end offset, so a cell spanning 10 to 15 gives a selection
        // of 10 to 14.
        htmlPane.setSelectionEnd(firstCell.getEndOffset() - 1);
        return !isSelectionEmpty();
    }

    private boolean hasTextSelection() {
        boolean result;
        if (isSelectionEmpty()) {
            editorActions.selectWordAtCursor();
            result = !isSelectionEmpty();
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Selects (i.e. aligns selection start and selection end) the supplied element if it contains text.
     *
     * @param element the element
     * @return true if the element is selected
     */
    boolean selectTextInCell(Element element) {
        // A selection exactly one position wide (for example 7 to 8) is collapsed to the cell's
        // start and reported as holding no text.
        if (htmlPane.getSelectionStart() + 1 == htmlPane.getSelectionEnd()) {
            htmlPane.setSelectionStart(element.getStartOffset());
            htmlPane.setSelectionEnd(element.getStartOffset());
            return false;
        }
        htmlPane.setSelectionStart(element.getStartOffset());
        htmlPane.setSelectionEnd(element.getEndOffset() - 1);
        return true;
    }

    /**
     * Expands the selection to cover the whole supplied table.
     *
     * @param tableElement the table element to select
     * @return true - a table once selected always contains text :)
     */
    boolean ensureAllTextInTableSelected(Element tableElement) {
        // Only widens the selection and never shrinks it: for a table starting at 20 and a
        // selection starting at 25, the start moves to 20.
        int tableStartOffset = tableElement.getStartOffset();
        if (htmlPane.getSelectionStart() > tableStartOffset) {
            htmlPane.setSelectionStart(tableStartOffset);
        }
        int tableEndOffset = tableElement.getEndOffset();
        if (htmlPane.getSelectionEnd() < tableEndOffset) {
            htmlPane.setSelectionEnd(tableEndOffset);
        }
        return true;
    }

    boolean expandSelectionToContainElement(Element element) {
        if (htmlPane.getSelectionStart() > element.getStartOffset()) {
            htmlPane.setSelectionStart(element.getStartOffset());
        }
        // For an element spanning 10 to 20 and a selection ending at 15, 14 is less than 20, so
        // the end moves to 19; a selection ending at 25 is left as it is.
        final int selectionEnd = htmlPane.getSelectionEnd() - 1;
        if (selectionEnd < element.getEndOffset()) {
            htmlPane.setSelectionEnd(element.getEndOffset() - 1);
        }
        // Returns true when the resulting selection is not empty, so its text is checked next.
        return !isSelectionEmpty();
    }

    private boolean isSelectionEmpty() {
        return htmlPane.getSelectionStart() == htmlPane.getSelectionEnd();
    }

    /**
     * Returns the first selected element named "table", or null when there is none or the list is
     * empty.
     */
    private Element determineTableElementIfWholeTableSelected(List selectedElements) {
        for (final Object selectedElement : selectedElements) {
            Element element = (Element) selectedElement;
            final String name = element.getName();
            if (name.equals("table")) {
                return element;
            }
        }
        return null;
    }
}
