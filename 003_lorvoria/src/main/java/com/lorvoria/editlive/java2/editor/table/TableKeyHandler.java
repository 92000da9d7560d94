/*
 * Intercepts key presses while editing tables. If the whole table is selected, any key removes the
 * table. Inside a cell with no selection, Backspace at the cell's start and Delete at its last
 * position are swallowed. Otherwise, a cell or in-table selection is deleted. Each consumed key is
 * blanked and the host resets the caret, so the host must supply the caret reset and a whole-table
 * test.
 */
package com.lorvoria.editlive.java2.editor.table;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.caret.EditorCaret;
import com.lorvoria.editlive.java2.editor.lists.ListActions;
import com.lorvoria.editlive.java2.editor.table2.TableOperations;
import com.lorvoria.editlive.ui.pane.EditorPane;

import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

public final class TableKeyHandler {

    private final TableKeyHost host;

    /**
     * Callbacks from the owner: resetting the caret after a key is consumed, and deciding whether
     * a set of cells makes up an entire table.
     */
    public static interface TableKeyHost {
        void resetCaret();

        boolean isWholeTable(Collection<Element> cellElements);
    }

    private static final Log log = LogFactory.getLog(TableKeyHandler.class);

    private final EditorPane editor;

    public TableKeyHandler(TableKeyHost host, EditorPane editor) {
        this.editor = editor;
        this.host = host;
    }

     public final void handleKeyEvent(KeyEvent e) {
        final int caretPosition = editor.getCaretPosition();

        final EditorDocument document = editor.getEditorDocument();

        final Element paragraph = document.getParagraphElement(caretPosition);

        // The parent is tested as a table cell below, so the Backspace and Delete checks apply
        // only to paragraphs sitting directly inside a cell.
        final Element element = paragraph.getParentElement();

        if (editor.getTableSelection().isWholeTableSelected()) {
            try {
                final DocumentModifier documentModifier = editor.getDocumentModifier();

                final Element tableElement = ElementUtils.getAncestorWithTag(HTML.Tag.TABLE, paragraph);
                documentModifier.remove(tableElement);
            } catch (BadLocationException e1) {
                log.error("Exception thrown while removing a cell", e1);
            }
            consumeKey(e);
            return;
        } else if (ElementUtils.isATableCell(element) && !editor.hasSelection()) {
            if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
                // Backspace is swallowed only when the caret is at the cell's first offset.
                if (element.getStartOffset() == caretPosition) {
                    consumeKey(e);
                }
            } else if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                // End offsets are exclusive, so caret + 1 equal to the end means the caret is at
                // the cell's last position.
                if (element.getEndOffset() == caretPosition + 1) {
                    consumeKey(e);
                }
            }
        } else if (deleteSelection()) {
            consumeKey(e);
        }

        editor.repaint();
    }

    public final boolean deleteSelection() {
        final boolean deleted;
        // Nothing is deleted here unless the list actions also allow deleting the current
        // selection.
        if (editor.hasSelection() && (ListActions.forPane((JTextPane) editor).canDeleteSelection())) {
            final EditorDocument document = editor.getEditorDocument();
            final EditorCaret caret = (EditorCaret) editor.getCaret();

            final int start = caret.getDot();
            // For a block of selected cells, each cell's contents are cleared. When the block
            // covers a whole table, nothing is removed, but true is still returned so the key is
            // consumed.
            if (caret.isCellSelecting()) {
                final Collection<Element> selectedTables = caret.getCellElements();
                if (!host.isWholeTable(selectedTables)) {
                    removeCells(selectedTables, false);
                }
                deleted = true;
            } else if (TableOperations.isInTable(document, start) && !caret.getStartElement().isLeaf() && !caret.getEndElement().isLeaf()) {

                final Collection<Element> leafElements = caret.getSelectedElementsInRange();
                removeCells(leafElements, true);
                deleted = true;
            } else {
                deleted = false;
            }

        } else {
            deleted = false;
        }
        return deleted;
    }

    private void removeCells(Collection<Element> selectedTables, boolean wholeElements) {
        for (Iterator<Element> iterator = selectedTables.iterator(); iterator.hasNext();) {
            Element element = iterator.next();

            try {
                final DocumentModifier documentModifier = editor.getDocumentModifier();
                if (wholeElements) {
                    documentModifier.remove(element);
                } else {
                    // For cell contents, the removal runs from the element's start to one before
                    // its end, rather than removing the element itself.
                    documentModifier.remove(element.getStartOffset(), (element.getEndOffset() - 1));
                }
            }
            catch (BadLocationException e1){
                // A failure is logged and the loop continues with the remaining elements.
                log.error("Unable to delete contents of table cell", e1);
            }
        }
    }

    private void consumeKey(KeyEvent e) {
        // The key code is blanked as well as consumed, then the host resets the caret.
        e.setKeyCode(KeyEvent.VK_UNDEFINED);
        e.consume();
        host.resetCaret();
    }
}
