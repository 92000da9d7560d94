/*
 * Front end for table editing: builds and broadcasts the markup for new tables, reads and writes
 * table attributes and captions, answers whether the caret or selection lies in a table, and
 * forwards row, column, cell, split and merge work to the managers given to its constructor. The
 * table being edited is found from a single selected element or else from the character element at
 * the caret, and a caption is recognised only as the table's first child. Caption edits pause the
 * modifier's tracking and resume it in a finally block, while new tables are not inserted here but
 * sent as a text event through the command handler.
 */
package com.lorvoria.editlive.java2.editor.table.managers;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLWriter;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.editor.table.TableAction;
import com.lorvoria.editlive.util.core.URLUtils;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/** This is a manager which does all
 * the low level stuff needed to update the
 * element tree of tables, delegating to the
 * row, column, cell and span managers.
 */
public final class TableManager {

    /**
     * The logger.
     */
    private static final Log log = LogFactory.getLog(TableManager.class);

    private final TableSpanManager spanManager;

    private final TableRowManager rowManager;

    private final TableColumnManager columnManager;

    private final TableCellManager cellManager;

    private final TableCellSplitter cellSplitter;

    private final TableCellMerger cellMerger;

    public TableManager(final TableSpanManager spanManager,
                        final TableRowManager rowManager,
                        final TableColumnManager columnManager,
                        final TableCellManager cellManager,
                        final TableCellSplitter cellSplitter,
                        final TableCellMerger cellMerger
    ) {
        this.spanManager = spanManager;
        this.rowManager = rowManager;
        this.columnManager = columnManager;
        this.cellManager = cellManager;
        this.cellSplitter = cellSplitter;
        this.cellMerger = cellMerger;
    }

    /**
     * rowcount gives the number of rows (HTML.Tag.TR)
     * colcount gives the number of cells per row (HTML.Tag.TD)
     */
    public void insertTable(final EditorCommandHandler edCommand, final HTMLPane htmlPane, final Hashtable settings) {
        // Need to distinguish here between null and a non-integer value.
        //This code will break for non-integer values.
        int rows = Integer.parseInt((String) settings.get("rowcount"));
        int cols = Integer.parseInt((String) settings.get("colcount"));

        // A zero row or column count returns before settings is changed, so rowcount and colcount
        // stay in the map.
        if (cols == 0 || rows == 0) {
            return;
        }

        // the rowcount and colcount attributes are not used by html.
        settings.remove("rowcount");
        // Every key still in settings is later written as a table attribute, so the counts must be
        // removed first.
        settings.remove("colcount");

        // Missing width or widthtype values make Integer.parseInt throw NumberFormatException.
        int width = Integer.parseInt((String) settings.get("width"));
        int width_type = Integer.parseInt((String) settings.get("widthtype"));

        // The raw numbers are removed so they are not written as attributes; a formatted width is
        // put back below only when it applies.
        settings.remove("width");
        settings.remove("widthtype");

        // A width attribute is written only when width is not -1 and widthtype is not
        // NO_WIDTH_SPECIFIED; PERCENT_WIDTH makes it a percentage, e.g. 80 becomes "80%", any other
        // type a plain "80".
        if (!(width == -1 || width_type == TableAction.NO_WIDTH_SPECIFIED)) {
            if (width_type == TableAction.PERCENT_WIDTH) {
                settings.put("width", new StringBuffer().append(Integer.toString(width)).append('%').toString());
            } else {
                settings.put("width", Integer.toString(width));
            }
        }

        // The same condition decides whether each cell receives a percentage width taken from
        // colSplit.
        final boolean doCellWidths = !(width == -1 || width_type == TableAction.NO_WIDTH_SPECIFIED);
        // One percentage per column, read by column counter when building cells.
        final int[] colSplit = spanManager.getColumnSplitPercentages(cols);
        final StringBuffer insertStr = new StringBuffer();
        buildTableTag(insertStr, settings);
        // The markup is the opening table tag, then the rows, then the closing tag.
        buildRowsAndCols(insertStr, rows, cols, colSplit, doCellWidths);
        insertStr.append("</table>");
        // The markup is passed through URLUtils.encode and broadcast as a TextEvent by the command
        // handler, so the table is inserted by whatever handles that event rather than by this
        // method.
        TextEvent tEvent = new TextEvent(htmlPane, 82, URLUtils.encode(insertStr.toString()), 2);
        edCommand.broadcastEvent(tEvent);
    }

    /**
     * For example, rows 2 and cols 2 without widths give a "<tr>" holding two "<td></td>" tags,
     * twice; with widths and colSplit of 50 and 50 each cell is "<td width=50%></td>", with the
     * value unquoted.
     */
    private void buildRowsAndCols(final StringBuffer buf, final int rows, final int cols, final int[] colSplit, final boolean doCellWidths) {
        for (int rowCounter = 1; rowCounter <= rows; rowCounter++) {
            buf.append("<tr>");

            for (int colCounter = 0; colCounter < cols; colCounter++) {
                if (doCellWidths) {
                    buf.append("<td width=");
                    buf.append(colSplit[colCounter]);
                    buf.append("%></td>");
                } else {
                    buf.append("<td></td>");
                }

            }
            buf.append("</tr>");
        }
    }

    /**
     * Writes each entry as name="value" followed by a space, in Hashtable enumeration order; e.g.
     * a border of "1" gives <table border="1" >. Keys and values are cast to String, so other
     * types throw ClassCastException.
     */
    private void buildTableTag(final StringBuffer tableStr, final Hashtable settings) {
        tableStr.append("<table ");
        Enumeration e = settings.keys();
        while (e.hasMoreElements()) {
            final String name = (String) e.nextElement();
            final String value = (String) settings.get(name);
            tableStr.append(name);
            tableStr.append("=\"");
            tableStr.append(value);
            tableStr.append("\" ");
        }
        tableStr.append('>');
    }

    /**
     * Returns false at the first element that is not a table cell; an empty selection returns
     * true.
     */
    public boolean isATableSelection(final Collection selection) {
        for (Iterator iterator = selection.iterator(); iterator.hasNext();) {
            Element element = (Element) iterator.next();
            if (!ElementUtils.isATableCell(element)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tests how we will retrieve the table - by simple method or selected elements
     */
    public boolean isTable(final HTMLPane pane) {
        // With no selected-elements list the caret's paragraph must have a cell ancestor;
        // otherwise each selected element must be a table structure element or lie inside a cell,
        // and an empty list counts as a table.
        final ECaret caret = pane.getECaret();
        List selectedElements = caret.getSelectedElements();
        if (selectedElements == null) {
            return isTable(pane.getLorvoriaDocument(), pane.getCaretPosition());
        } else {
            for (Iterator iterator = selectedElements.iterator(); iterator.hasNext();) {
                Element selection = (Element) iterator.next();
                if (!ElementUtils.isTableStructureElement(selection) && ElementUtils.getTableCellAncestor(selection) == null) {
                    return false;
                }
            }
            return true;
        }
    }

    public boolean isTable(final HTMLDocument htmlDoc, final int position) {
        // True when the paragraph element at position has a table cell ancestor.
        Element eCurrentElement = htmlDoc.getParagraphElement(position);
        eCurrentElement = ElementUtils.getTableCellAncestor(eCurrentElement);
        return !(eCurrentElement == null);
    }

    public void setElementAttributes(final Element element, final Map newSettings, final DocumentModifier modifier) {
        cellManager.setElementAttributes(element, newSettings, modifier);
    }

    /**
     * Returns el itself when it is a table, otherwise its nearest table ancestor, or null when
     * there is none or el is null.
     */
    public Element getFirstTableParent(final Element el) {
        Element table = el;
        while (table != null) {
            if (ElementUtils.getTag(table) == HTML.Tag.TABLE)
                break;
            table = table.getParentElement();
        }
        return table;
    }

    /**
     * Collects the caption's inner HTML under the HTML.Tag.CAPTION key and every table attribute
     * except the name attribute; an empty table is returned when no table is found.
     */
    public Hashtable getTableProp(final HTMLPane htmlPane, final HTMLDocument htmlDoc) {
        final Hashtable parseTableProp = new Hashtable(20);
        final Element tableElement = getTableElement(htmlPane, htmlDoc);
        if (tableElement != null) {
            final Element captionElement = getCaptionElement(tableElement);
            if (captionElement != null) {
                try {
                    final String captionText = LorvoriaHTMLWriter.getInnerHTML(htmlDoc, captionElement);
                    // Keyed by the tag object, the same key setTableProp looks for in the new
                    // settings.
                    parseTableProp.put(HTML.Tag.CAPTION, captionText);
                } catch (final Exception e) {
                    log.error("Unable to load caption text", e);
                }
            }
            final AttributeSet asTableAttribs = tableElement.getAttributes();
            final Enumeration eTableAttribs = asTableAttribs.getAttributeNames();
            while (eTableAttribs.hasMoreElements()) {
                final Object attribute = eTableAttribs.nextElement();
                if (attribute != StyleConstants.NameAttribute) {
                    parseTableProp.put(attribute, asTableAttribs.getAttribute(attribute));
                }
            }
        } else {
            log.debug("Unable to get table properties, no table found");
        }
        return parseTableProp;
    }

    public void insertColumn(final DocumentModifier modifier, final HTMLPane htmlPane, final int hPos, final int numCols) {
        columnManager.insertColumn(modifier, htmlPane, hPos, numCols);
    }

    public boolean isAtLeastOneRowSelected(final Collection selection) {
        return rowManager.isAtLeastOneRowSelected(selection);
    }

    /**
     * Replaces the caption, then applies the remaining settings as table attributes, repaints, and
     * moves the caret out of the caption. A settings map without the CAPTION key removes any
     * existing caption.
     */
    public void setTableProp(final HTMLPane htmlPane, final LorvoriaHTMLDocument htmlDoc, final Map newSettings, final DocumentModifier documentModifier) {
        log.trace("enter setTableProp(JTextPane htmlPane, HTMLDocument htmlDoc, Hashtable hNewSettings)");
        final Element tableElement = getTableElement(htmlPane, htmlDoc);
        if (tableElement == null) {
            log.debug("Unable to set table properties, no table found");
            return;
        }
        final Element captionElement = getCaptionElement(tableElement);
        try {
            documentModifier.pauseTracking();
            if (captionElement != null) {
                // Removing the old caption first means the new one replaces it instead of being
                // added next to it.
                documentModifier.remove(captionElement);
            }
            if (newSettings.containsKey(HTML.Tag.CAPTION)) {
                final String captionHTML = new StringBuffer().append("<caption>").append(newSettings.get(HTML.Tag.CAPTION).toString()).append("</caption>").toString();
                // Inserted at the table's start offset so it becomes the first child, where
                // getCaptionElement looks for it.
                documentModifier.insertHtml(tableElement.getStartOffset(), captionHTML, HTML.Tag.CAPTION, tableElement);
            }
        } catch (final BadLocationException e) {
            log.error("Unable to replace caption", e);
        } finally {
            documentModifier.resumeTracking();
        }

        // Runs after tracking has been resumed, outside the caption try block.
        TableAction.setElementAttributes(tableElement, newSettings, documentModifier);
        htmlPane.repaint();
        ensureCaretAfterCaption(htmlPane, tableElement);
    }

    public void delCell(final JTextPane htmlPane, final HTMLDocument htmlDoc, final DocumentModifier modifier) {
        cellManager.delCell(htmlPane, htmlDoc, modifier);
    }

    public void delCol(final JTextPane htmlPane, final DocumentModifier modifier, final Collection selection) {
        columnManager.delCol(htmlPane, modifier, selection);
    }

    /**
     * Only the first child is checked, so a caption anywhere else is not found.
     */
    private Element getCaptionElement(final Element tableElement) {
        Element captionElement = null;
        final Element firstChild = tableElement.getElement(0);
        if (ElementUtils.getTag(firstChild) == HTML.Tag.CAPTION) {
            captionElement = firstChild;
        }
        return captionElement;
    }

    /**
     * When the caret lies from the caption's start up to its end offset minus one, it is moved to
     * the caption's end offset; e.g. a caption spanning 10 to 15 with the caret at 12 moves the
     * caret to 15.
     */
    private static void ensureCaretAfterCaption(final HTMLPane htmlPane, final Element tableElement) {
        final int caretPos = htmlPane.getCaretPosition();
        final Element firstTableChild = tableElement.getElement(0);
        if (ElementUtils.getTag(firstTableChild) == HTML.Tag.CAPTION && caretPos >= firstTableChild.getStartOffset() && caretPos <= firstTableChild.getEndOffset() - 1) {
            htmlPane.setCaretPosition(firstTableChild.getEndOffset());
        }
    }

    /**
     * Exactly one selected element is used directly; with none, an empty list or several, the
     * character element at the caret is used, and null is returned when it has no table ancestor.
     */
    private static Element getTableElement(final HTMLPane htmlPane, final HTMLDocument htmlDoc) {
        final ECaret caret = htmlPane.getECaret();
        final List selectedElements = caret.getSelectedElements();
        final Element element = selectedElements != null && selectedElements.size() == 1 ? (Element) selectedElements.get(0) : htmlDoc.getCharacterElement(htmlPane.getCaretPosition());
        return ElementUtils.getAncestorWithTag(HTML.Tag.TABLE, element);
    }

    public void getCellsInRange(final Collection list, final Element td1, final Element td2) {
        cellManager.getCellsInRange(list, td1, td2);
    }

    public boolean isAtLeastOneColumnSelected(final Collection selection) {
        return columnManager.isAtLeastOneColumnSelected(selection);
    }

    public void insertRow(final OperationManager manager, final HTMLPane htmlPane, final LorvoriaHTMLDocument htmlDoc, final int vPos, final int numRows) {
        rowManager.insertRow(manager, htmlPane, htmlDoc, vPos, numRows);
    }

    public void delRow(final DocumentModifier modifier, final Collection selection) {
        rowManager.delRow(modifier, selection);
    }

    public void splitCells(final HTMLPane htmlPane, final DocumentModifier documentModifier) {
        cellSplitter.splitCells(htmlPane, documentModifier);
    }

    public void mergeCells(final OperationManager operationManager, final DocumentModifier modifier, final HTMLPane htmlPane) {
        cellMerger.mergeCells(operationManager, modifier, htmlPane);
    }

    public void insertCell(final DocumentModifier modifier, final HTMLPane htmlPane) {
        cellManager.insertCell(modifier, htmlPane);
    }

    public void getSelectedColumn(final Element table, final List selection, final int index) {
        columnManager.getSelectedColumn(table, selection, index);
    }

    public int getSpan(final Element td, final Object spanKey) {
        return spanManager.getSpan(td, spanKey);
    }

    public void getCellsInColumn(final Collection list, final Element td) {
      columnManager.getCellsInColumn(list, td);
    }

    public void splitCell(final OperationManager operationManager, final DocumentModifier modifier, final HTMLPane htmlPane, final int num, final boolean columns) {
        cellSplitter.splitCell(modifier, htmlPane, num, columns);
    }

    /**
     * Removes the table containing el; a BadLocationException is logged at debug level and the
     * table is left in place.
     */
    public void delTable(
        final DocumentModifier modifier,
        final Element el
    ) {
        final Element tableElement = ElementUtils.getTableAncestor(el);
        try {
            modifier.remove(tableElement);
        } catch (BadLocationException e) {
            log.debug("Unable to remove table", e);
        }
    }
}
