/*
 * Widens or narrows the editor's selection so a comment has a range to attach to, based on what
 * the selection manager reports. A selected table is covered completely. In element mode, a
 * selected row narrows to its first cell and any other element is stretched to its bounds.
 * Otherwise the first selected cell is used, and a collapsed caret falls back to the word at the
 * cursor. adjustSelection reports whether a usable, non-empty range results. Both the cell and
 * element lists are read once at the start, before any offsets change.
 */
package com.lorvoria.editlive.plugins.commenting;

import com.lorvoria.editlive.model.table.TableManager;
import com.lorvoria.editlive.view.EditorActions;
import com.lorvoria.editlive.view.LorvoriaEditorPane;
import com.lorvoria.editlive.view.selection.SelectionManager;

import java.util.List;

import javax.swing.text.Element;

/**
 * Adjusts the editor selection so that a comment can be attached to it.
 */
public final class SelectionAdjuster {

    private LorvoriaEditorPane editor;

    //used for row and cell selections
    private final TableManager tableManager;

    private final SelectionManager selectionManager;

    private final EditorActions editorActions;

    /**
     * Creates a selection adjuster.
     * @param editor the editor
     */
    public SelectionAdjuster(final LorvoriaEditorPane editor,
                             final TableManager tableManager,
                             final SelectionManager selectionManager,
                             final EditorActions editorActions) {
        this.editor = editor;
        this.tableManager = tableManager;
        this.editorActions = editorActions;
        this.selectionManager = selectionManager;

    }

    /**
     * Adjusts the selection in the editor to cover the selected table, row, cell or element,
     * or the word at the cursor if nothing is selected.
     * @return <code>true</code> if the selection has been satisfactorily adjusted, or
     *         <code>false</code> if the selection has been adjusted to zero.
     */
    final boolean adjustSelection() {
        boolean adjusted = false;
        final List<Element> selectedCells = selectionManager.getSelectedCells();

        final List<Element> selectedElements = selectionManager.getSelectedElements();
        Element table = null;

        // The first element named "table" wins; later tables in the list are ignored.
        for(Element e : selectedElements) {
            if("table".equals(e.getName())) {
                table = e;
                break;
            }
        }

        // support a row or cell being selected
        if(selectionManager.isElementSelectionMode() && table == null){
            if(!selectedElements.isEmpty()) {
                Element element = selectedElements.get(0);
                if(tableManager.isATableRow(element)) {
                    Element firstCellInRow = element.getElement(0);
                    if( firstCellInRow != null && tableManager.isATableCell(firstCellInRow)){
                        // A one-character selection, such as 10 to 11, collapses to the start of
                        // the first cell. adjusted stays false, so the collapsed branch below then
                        // selects the word there.
                        if((editor.getSelectionStart() + 1) == editor.getSelectionEnd()) {
                            editor.setSelectionStart(firstCellInRow.getStartOffset());
                            editor.setSelectionEnd(firstCellInRow.getStartOffset());
                            adjusted = false;
                        } else {
                            editor.setSelectionStart(firstCellInRow.getStartOffset());
                            // Ending one before the cell's end offset leaves out its last
                            // character; a cell at 20 to 26 becomes 20 to 25.
                            editor.setSelectionEnd(firstCellInRow.getEndOffset()-1);
                            adjusted = true;
                        }
                    }
                } else {
                    Element elementInSelection = element;
                    // The selection only grows to the element's bounds, ending one before its end
                    // offset, and never shrinks.
                    if(editor.getSelectionStart() > elementInSelection.getStartOffset()) {
                        editor.setSelectionStart(elementInSelection.getStartOffset());
                    }
                    if((editor.getSelectionEnd() - 1) < elementInSelection.getEndOffset()) {
                        editor.setSelectionEnd(elementInSelection.getEndOffset() - 1);
                    }
                    // adjusted is true only when exactly one character is selected. Otherwise a
                    // non-empty selection still returns true through the final line.
                    if((editor.getSelectionStart() + 1) == editor.getSelectionEnd()) {
                        adjusted = true;
                    }else adjusted = false;
                }
            }
        } else if (table != null){
            // Unlike the cell cases, the table range uses its full end offset without subtracting
            // one.
            int selectionStart = table.getStartOffset();

            if(editor.getSelectionStart() > selectionStart) {
                editor.setSelectionStart(selectionStart);
            }

            int selectionEnd = table.getEndOffset();

            if(editor.getSelectionEnd() < selectionEnd) {
                editor.setSelectionEnd(selectionEnd);
            }

            adjusted = true;
        }
        else if(!selectedCells.isEmpty())
        {
            Element firstCell = selectedCells.get(0);
            editor.setSelectionStart(firstCell.getStartOffset());
            editor.setSelectionEnd(firstCell.getEndOffset()-1);
            // A cell whose trimmed range is empty leaves adjusted false, so the word-at-cursor
            // fallback applies.
            adjusted = !isCollapsed();
        }

        if (adjusted) {
            //need to exclude all newlines from the selected area
            String selectedText = editor.getSelectedText();

            // Leading newlines are dropped only for this check; the editor's selection itself is
            // not changed. A selection of "\n\n" reduces to empty and gives false.
            while (selectedText.startsWith("\n")) {
                selectedText = selectedText.substring(1);
            }

            if(selectedText.isEmpty())
            {
                return false;
            }
        }
        else if (isCollapsed()){
            // selectWordAtCursor is tried only on a collapsed caret; if that still selects
            // nothing, no usable range exists.
            editorActions.selectWordAtCursor();
            if (isCollapsed()) {
                return false;
            }

        }

        // Also reached when nothing was adjusted but the user's own selection is already
        // non-empty.
        return true;
    }

    private boolean isCollapsed() {
        return editor.getSelectionStart() == editor.getSelectionEnd();
    }
}
