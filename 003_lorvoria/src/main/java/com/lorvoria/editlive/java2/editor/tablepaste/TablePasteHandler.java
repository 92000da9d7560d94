/*
 * Pastes clipboard HTML into the table at an editor's caret, or throws PasteRejectedException so
 * that the content can be pasted another way. pasteTable first checks that the caret is inside a
 * table. It then converts the HTML and parses it into a separate document, accepting it only when
 * the body is a lone table, optionally preceded by an implied element. Both tables become
 * TableGrid models and are merged according to the cell selection or the pasted shape. Finally the
 * target table is replaced with the merged grid's HTML.
 */
package com.lorvoria.editlive.java2.editor.tablepaste;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.clipboard.convert.ClipboardConverter;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.editlive.java2.editor.CustomHtmlEditorKit;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.caret.EditorCaret;
import com.lorvoria.editlive.java2.editor.al.table.TableGrid;
import com.lorvoria.editlive.java2.editor.table2.TableOperations;

import java.awt.Rectangle;
import java.io.StringReader;
import java.util.HashSet;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class TablePasteHandler {

    private static final Log log = LogFactory.getLog(TablePasteHandler.class);

    private final EditorCommandHandler commandHandler;

    public TablePasteHandler(EditorCommandHandler commandHandler) {
        this.commandHandler = commandHandler;
    }

    public final void pasteTable(EditorPane pane, String html, boolean checkSelection) {
        boolean checkCellCount = checkSelection;
        EditorPane editorPane = pane;
        // A null pane gives false here, and the rejection below means every later use of pane runs
        // only with a non-null pane.
        boolean inTable = pane != null && TableOperations.isInTable((HTMLDocument)editorPane.getDocument(), editorPane.getCaretPosition());
        // When the selection is checked, a single selected cell is pasted normally.
        boolean canPaste = checkCellCount ? inTable && editorPane.getEditorCaret().getSelectedTableCells().size() != 1 : inTable;
        if (!canPaste) {
            throw new PasteRejectedException();
        }

        TableGrid pastedGrid = null;
        try {
            // A conversion that yields nothing becomes an empty body, which fails the shape test
            // below and is rejected.
            String convertedHtml = new ClipboardConverter(commandHandler).convert(html).orElse("");

            CustomHtmlEditorKit kit = new CustomHtmlEditorKit(commandHandler, null, null);
            EditorDocument pastedDocument = (EditorDocument) kit.createDefaultDocument();
            // Wrapped in a full html skeleton so that the parsed document has a body element to
            // inspect.
            StringReader reader = new StringReader("<html><head></head><body>" + convertedHtml + "</body></html>");
            kit.read(reader, pastedDocument, 0);
            Element root = pastedDocument.getDefaultRootElement();

            Element body;
            // The body's children must be exactly [TABLE] or [IMPLIED, TABLE]; anything else, such
            // as content after the table, leaves pastedGrid null.
            if ((body = ElementUtils.getElementByTag(HTML.Tag.BODY, root)).getElementCount() == 1
                    && ElementUtils.getTag(body.getElement(0)) == HTML.Tag.TABLE) {
                pastedGrid = new TableGrid(body.getElement(0));
            } else if ((body).getElementCount() == 2
                    && ElementUtils.getTag(body.getElement(0)) == HTML.Tag.IMPLIED
                    && ElementUtils.getTag(body.getElement(1)) == HTML.Tag.TABLE) {
                pastedGrid = new TableGrid((body).getElement(1));
            }
        } catch (Exception ex) {
            // Any failure while converting or parsing is treated the same as content that is not a
            // table.
            log.debug("Failed to build model from data.", ex);
            throw new PasteRejectedException();
        }

        if (pastedGrid == null) {
            log.debug("Not a table, pasting normally.");
            throw new PasteRejectedException();
        }

        EditorDocument document;
        Element paragraph = (document = (EditorDocument)pane.getDocument()).getParagraphElement(pane.getCaretPosition());

        Element table = ElementUtils.getAncestorWithTag(HTML.Tag.TABLE, paragraph);
        TableGrid targetGrid = new TableGrid(table);

        Rectangle cellBounds;
        // The caret cell's rectangle in the target grid gives the row as y and the column as x.
        final int row = (cellBounds = targetGrid.find(ElementUtils.getTableCellAncestor(document.getParagraphElement(pane.getCaretPosition())))).y;
        final int column = cellBounds.x;

        EditorCaret caret;
        // Outside cell-selecting mode, a non-empty selection is written back to the caret first,
        // because pasteSelection then reads it through getSelectedCells.
        if (!(caret = (EditorCaret) pane.getCaret()).isCellSelecting()) {
            HashSet selectedCells;
            boolean cellsSelected;
            if (!(selectedCells = caret.getSelectedTableCells()).isEmpty()) {
                caret.setSelectedCells(selectedCells);
                cellsSelected = true;
            } else {
                cellsSelected = false;
            }

            if (!cellsSelected) {
                // With no selected cells the pasted shape decides. A one-row paste goes through
                // pasteMatchingColumns at the caret row, even when it is also one column wide. A
                // paste one column wide with several rows merges at the caret column. Any other
                // shape also goes through pasteMatchingColumns.
                if (pastedGrid.getDisplayRows() == 1) {
                    pasteMatchingColumns(targetGrid, pastedGrid, row);
                } else if (pastedGrid.getDisplayColumns() == 1) {
                    targetGrid.mergeColumnsFrom(pastedGrid, column);
                } else {
                    pasteMatchingColumns(targetGrid, pastedGrid, row);
                }
            } else {
                targetGrid.pasteSelection(pastedGrid, caret.getSelectedCells());
            }
        } else {
            targetGrid.pasteSelection(pastedGrid, caret.getSelectedCells());
        }

        try {
            // The whole table element is replaced; a failure here is only logged, so the caller
            // sees no exception.
            document.setOuterHTML(table, targetGrid.toHtml());
        } catch (Exception e) {
            log.error("Failed to paste into table.", e);
        }
    }

    private static void pasteMatchingColumns(TableGrid gridToPasteInto, TableGrid rowsToAdd, int pasteInRow) {
        // Three pasted columns into a three-column table merge at the caret row, while two pasted
        // columns into a three-column table are rejected.
        if (rowsToAdd.getDisplayColumns() == gridToPasteInto.getDisplayColumns()) {
            gridToPasteInto.mergeRowsFrom(rowsToAdd, pasteInRow);
        } else {
            throw new PasteRejectedException();
        }
    }
}
