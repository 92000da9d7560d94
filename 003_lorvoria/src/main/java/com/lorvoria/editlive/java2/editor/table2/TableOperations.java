package com.lorvoria.editlive.java2.editor.table2;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.text.CharUtil;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.EditorHtmlWriter;
import welmefen.app.EditorPanel;
import com.lorvoria.editlive.java2.editor.html.HtmlBuilder;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.editor.table.TableUtils;
import com.lorvoria.editlive.style.length.LengthParser;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.editlive.util.core.UrlUtil;
import com.lorvoria.func.data.types.Either;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.h.c.a.Pair;
import com.lorvoria.functional.function.Function;
import com.lorvoria.editlive.java2.editor.lists.ListUtils;

import java.awt.Container;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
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

/**
 * Static entry points for the table editing operations.
 */
public final class TableOperations {

    private static final Log log = LogFactory.getLog(TableOperations.class);

    private TableOperations() {
    }

    /**
     *
     * Create a new table.
     *
     * @param commandHandler The command handler
     * @param editorPane the editor pane
     * @param attributes the attributes for the table to be inserted
     */
    public static void insertTable(EditorCommandHandler commandHandler, EditorPane editorPane, Map<String, String> attributes) {
        Maybe<String> most;
        // A missing or unparsable rowcount or colcount becomes 0. Either being 0 leaves most
        // empty, so no table is inserted.
        int numberOfRows = LengthParser.parseLength(attributes.get("rowcount")).orElse(0);
        final int minimumCols = 0;
        final int numberOfCols = LengthParser.parseLength(attributes.get("colcount")).orElse(0);
        if(numberOfCols == minimumCols  || numberOfRows == 0 ) {
            most = Maybe.empty();
        } else {
            // These keys are removed from the caller's map so that the loop below does not copy
            // them onto the table as attributes.
            attributes.remove("rowcount");
            attributes.remove("colcount");

            Maybe<Integer> width = LengthParser.parseLength(attributes.get("width")).asIterable();
            final int widthType = LengthParser.parseWidthType(attributes.get("widthtype")).orElse(0);
            attributes.remove("width");
            attributes.remove("widthtype");

            // If there is no width value but a width type is set, give the columns even percentage widths
            Either<Integer,List<Integer>> widthSpec;    // either a number of columns or a list of %s.
            // With a width type but no width, every column gets an even percentage. In all other
            // cases the cells get no width.
            if (!width.hasValue() && widthType != 0) {
                List<Integer> percentageWidths = TableSpanUtils.evenPercentages(numberOfCols);
                widthSpec = Either.ofPercentages(percentageWidths);
            } else {
                widthSpec = Either.ofCount(numberOfCols);
            }

            // cellpadding and cellspacing are dropped unless they parse as a length, so they are
            // never copied onto the table unparsed.
            if (LengthParser.parseOptionalLength(attributes.get("cellpadding")).isEmpty()) {
                attributes.remove("cellpadding");
            }

            if (LengthParser.parseOptionalLength(attributes.get("cellspacing")).isEmpty()) {
                attributes.remove("cellspacing");
            }

            final List<Pair<Object, Object>> tableProps = new ArrayList<Pair<Object, Object>>();
            for (Map.Entry<String, String> e: attributes.entrySet()) {
                tableProps.add(Pair.of((Object)e.getKey(), (Object)e.getValue()));
            }

            final List<Pair<Object, Object>> tableStyles = new ArrayList<Pair<Object, Object>>();
            // This runs at most once, and only when a width parsed. Type 2 gives percent and any
            // other non-zero type gives pixels, so 80 with type 2 becomes "80%".
            for (int wd : width) {
                if (widthType != 0) {
                    String unit = widthType == 2 ? "%" : "px";
                    tableStyles.add(Pair.<Object, Object>of("width", wd + unit));
                }
            }

            // A row is either numberOfCols width-less cells, or one cell per percentage.
            String rowContent = widthSpec.fold(
                new Function<Integer, String>() {
                    @Override
                    public String apply(Integer numberOfCols) {
                        // case a single number of columns, cells without a width
                        return CharUtil.repeat(cellHtml(Maybe.<Integer>empty()), numberOfCols);
                    }
                },
                new Function<List<Integer>, String>() {
                    @Override
                    public String apply(List<Integer> percentages) {
                        return ListUtils.map(percentages, new CellRowFunction());
                    }
                });

            final int numRows = numberOfRows;
            // Every row is the same html, repeated numRows times.
            String rows = CharUtil.repeat(
                            HtmlBuilder.build(HTML.Tag.TR,
                                              Collections.<Pair<Object, Object>>emptyList(),
                                              Collections.<Pair<Object, Object>>emptyList(),
                                              rowContent),
                            numRows);

            most = Maybe.of(HtmlBuilder.build(HTML.Tag.TABLE, tableProps, tableStyles, rows));
        }

        // This runs only when most holds table html, which is encoded with the handler's charset
        // before it is broadcast.
        for (String res : most) {
            String encodedTableText = UrlUtil.encode(res, commandHandler.getCharset());
            commandHandler.broadcaster.broadcastEvent(new TextEvent(editorPane,
                82, encodedTableText, 2));
        }
    }

    /**
     * Stops at the first element that is not a cell. An empty collection returns true.
     */
    public static boolean allAreCells(Collection<Element> cells) {
        boolean all = true;
        Iterator<Element> iterator = cells.iterator();
        while (iterator.hasNext() && all) {
            Element t = iterator.next();
            all = ElementUtils.isATableCell(t);
        }
        return all;
    }

    /**
     * Determine whether or not the selection is in a table.
     * @param htmlPane the text pane
     */
    public static boolean selectionInTable(EditorPane htmlPane) {
        boolean inTable = false;
        final List<Element> selectedElements = htmlPane.getSelection().getSelectedElements();
        // A null list means no element selection, so the caret decides. Otherwise every element
        // must be table related or inside a cell, and an empty list stays true.
        if (selectedElements != null) {
            // We are in a selection of elements.
            inTable = true;
            for (Element e : selectedElements) {
                inTable = ElementUtils.isTableStructureElement(e) || ElementUtils.getTableCellAncestor(e) != null;
                if (!inTable) break;
            }
        } else {
            // We are in an empty selection.
            inTable = isInTable(htmlPane.getEditorDocument(), htmlPane.getCaretPosition());
        }
        return inTable;
    }

    /**
     * Returns true if the paragraph at the given position lies inside a table cell.
     */
    public static boolean isInTable(HTMLDocument document, int position) {
        boolean inTable = false;
        // The check goes by the paragraph at the position, not the character element.
        Element paragraphEl = document.getParagraphElement(position);

        if (ElementUtils.getTableCellAncestor(paragraphEl) != null) {
            inTable = true;
        }
        return inTable;
    }

    /**
     * Applies the relevant attributes to the table element.
     */
    public static void applyElementProperties(Element tableElement, Map<Object, Object> elementProperties, DocumentModifier modifier) {
        TableCellUtils.setAttributes(tableElement, elementProperties, modifier);
    }
    
    /**
     * Walks up from the given element to the nearest table element, or null if there is none.
     */
    public static Element findTableAncestor(Element tableStructureElement) {
        Element e;
        // The start element itself is included. Returns null when no ancestor is a table.
        for(e = tableStructureElement;
            e != null && ElementUtils.getTag(e) != HTML.Tag.TABLE; e = e.getParentElement());
        return e;
    }

    /**
     * Get the table properties for the supplied table
     * @param pane the table pane
     * @param document the enclosing document model
     * @return a set of attributes relating to the table (including the caption)
     */
    public static Map<Object, Object> getTableProperties(EditorPane pane, HTMLDocument document) {
        Map<Object, Object> returnTable = new HashMap<Object, Object>(20);
        Element table = findTableElement(pane, document);
        if (table == null) {
            log.debug("Unable to get table properties, no table found");
        }
        else {
            Element caption = getCaption(table);
            if (caption != null) {
                try {
                    // A caption that fails to serialise is logged, and the table's other
                    // attributes are still returned.
                    String captionText = EditorHtmlWriter.getInnerHtml(document, caption);
                    returnTable.put(HTML.Tag.CAPTION, captionText);
                }
                catch (Exception e) {
                    log.error("Unable to load caption text", e);
                }
            }
            AttributeSet srcAttributes = table.getAttributes();
            Enumeration enumer = srcAttributes.getAttributeNames();
            while(enumer.hasMoreElements()) {
                Object key = enumer.nextElement();
                // The element name is skipped, so only the table's attributes and the caption html
                // under HTML.Tag.CAPTION are returned.
                if(key == StyleConstants.NameAttribute) continue;
                returnTable.put(key, srcAttributes.getAttribute(key));
            }
        }
        return returnTable;
    }

    public static void insertColumn(DocumentModifier modifier, EditorPanel htmlPane, final TableUtils.HorizontalSide side, final int numOfTimes) {
        ColumnOperations.insertColumn(modifier, htmlPane, side, numOfTimes);
    }

    public static boolean isSpanningSelection(Collection<Element> c) {
        return TableRowEditor.isWholeRowSelection(c);
    }

    public static void applyTableProperties(EditorPane htmlPane, EditorDocument htmlDoc, Map<Object,Object> newTableProperties, DocumentModifier modifier) {
        log.trace("enter setTableProp(JTextPane htmlPane, HTMLDocument htmlDoc, Hashtable hNewSettings)");
        Element tableElement = findTableElement(htmlPane, htmlDoc);
        if (tableElement == null) {
            log.debug("Unable to set table properties, no table found");
            return;
        }

        // we need to replace the caption
        Element caption = getCaption(tableElement);
        try {
            // Removing and reinserting the caption runs with tracking paused, and the finally
            // block resumes it even after a BadLocationException.
            modifier.pauseTracking();

            if (caption != null) {
                modifier.remove(caption);
            }

            // An existing caption is always removed. A new one is inserted at the table start only
            // when CAPTION is among the new properties, so leaving it out deletes the caption.
            if (newTableProperties.containsKey(HTML.Tag.CAPTION)) {
                String captionHTML = ""
                    + "<" + HTML.Tag.CAPTION + ">" + newTableProperties.get(HTML.Tag.CAPTION).toString() + "</" + HTML.Tag.CAPTION + ">";
                modifier.insertHtml(tableElement.getStartOffset(), captionHTML, HTML.Tag.CAPTION, tableElement);
            }
        }
        catch (BadLocationException e) {
            log.error("Unable to replace caption", e);
        }
        finally {
            modifier.resumeTracking();
        }

        if (tableElement == null) {
            log.debug("Unable to set table properties, no table found");
        }
        else {
            applyElementProperties(tableElement, newTableProperties, modifier);
            htmlPane.repaint();
        }

        // make sure caret is out of the caption ...
        final int caretPos = htmlPane.getCaretPosition();
        Element captionElement = tableElement.getElement(0);
        // A caret anywhere from the caption's start up to its last offset is moved to the
        // caption's end offset.
        if (ElementUtils.getTag(captionElement) == HTML.Tag.CAPTION &&
            caretPos >= captionElement.getStartOffset() &&
            caretPos <= captionElement.getEndOffset() - 1) {
            htmlPane.setCaretPosition(captionElement.getEndOffset());
        }
    }

    /**
     * This delegates to TableCellUtils.deleteCells.
     */
    public static void reformatTable(JTextPane htmlPane, HTMLDocument htmlDoc, DocumentModifier modifier) {
        TableCellUtils.deleteCells(htmlPane, htmlDoc, modifier);
    }

    public static void deleteColumns(DocumentModifier currentOpManager, final Collection<Element> selectedCells, final Container container) {
        ColumnOperations.deleteColumns(currentOpManager, selectedCells, container);
    }

    public static void selectColumnCells(Collection<Element> selectedCells, Element start) {
        ColumnOperations.collectColumnCells(selectedCells, start);
    }

    public static void selectCellRange(Collection<Element> collection, Element start, Element end) {
        TableCellUtils.addCellsInRange(collection, start, end);
    }

    private static Element getCaption(Element tableEl) {
        Element captionElement = tableEl.getElement(0);// first element is caption
        return ElementUtils.getTag(captionElement) == HTML.Tag.CAPTION ? captionElement : null;
    }

    /**
     * Gets the table element from either the selection (if a single element is selected) or from the
     * current caret position otherwise.
     */
    public static Element findTableElement(EditorPane htmlPane, HTMLDocument htmlDoc) {
        Element table = null;

        Element seedElement = null;

        // Is there a selection we can work with
        List<Element> selectedElements = htmlPane.getSelection().getSelectedElements();
        // Only a single selected element seeds the search. An empty or multi-element selection
        // falls back to the caret.
        if (selectedElements != null && selectedElements.size() == 1) {
            seedElement = selectedElements.get(0);
        } else {
            // maybe we just have the caret there
            int selectionStart = htmlPane.getCaretPosition();
            seedElement = htmlDoc.getCharacterElement(selectionStart);
        }
        table = ElementUtils.getAncestorWithTag(HTML.Tag.TABLE, seedElement);

        return table;
    }

    /**
     * Returns whether or not the list provided defines a whole number of columns.
     *
     * @param elements the elements to inspect
     * @return true if the selected elements define complete columns
     */
    public static boolean coversWholeColumns(Collection<Element> elements) {
        return ColumnOperations.coversWholeColumns(elements);
    }

    /**
     * This delegates to TableRowEditor.deleteRows, which is its only effect.
     */
    public static void applyCellOperation(DocumentModifier currentOpManager, Collection<Element> selectedCells, EditorPanel htmlPane) {
        TableRowEditor.deleteRows(currentOpManager, selectedCells, htmlPane);
    }

    public static void updateTable(DocumentModifier modifier, EditorPane htmlPane) {
        // This delegates to TableCellUtils.insertCell.
        TableCellUtils.insertCell(modifier, htmlPane);
    }

    /**
     * Add a row in the selection supplied.
     * @param modifier the operation manager
     * @param htmlPane the table editor pane
     * @param htmlDoc the document to edit
     * @param verticalSide the side to insert the element
     * @param numOfTimes the number of times to insert this
     */
    public static void performCellOperation(OperationManager modifier, EditorPane htmlPane, EditorDocument htmlDoc, TableUtils.VerticalSide verticalSide, int numOfTimes) {
        // This delegates to TableRowEditor.insertRows.
        TableRowEditor.insertRows(modifier, htmlPane, htmlDoc, verticalSide, numOfTimes);
    }

    /**
     * Merge the selected cells.
     */
    public static void applyMergeOperation(OperationManager modifier, DocumentModifier currentOpManager, EditorPanel htmlPane) {
        CellMerger.mergeCells(modifier, currentOpManager, htmlPane);
    }

    public static int getCellAttribute(Element cell, Object attribute) {
        return TableSpanUtils.getIntAttribute(cell, attribute);
    }

    public static void removeTable(DocumentModifier modifier, Element startElement) {
        Element table = ElementUtils.getTableAncestor(startElement);
        try {
            // A BadLocationException is only logged at debug level, and the table stays in place.
            modifier.remove(table);
        } catch (BadLocationException e) {
            log.debug("Unable to remove table", e);
        }
    }

    /**
     * Builds the html for a single table cell, with a percentage width if one is given.
     */
    static String cellHtml(Maybe<Integer> width) {
        // No width gives no width entry. A width of 25 becomes width "25%", passed in the same
        // position as the table's style list.
        final List<Pair<Object,Object>> attrs = width.map(new Function<Integer, Pair<Object, Object>>() {
            @Override
            public Pair<Object, Object> apply(Integer percent) {
                return Pair.<Object, Object>of("width", percent + "%");
            }
        }).toList();
        return HtmlBuilder.build(HTML.Tag.TD, Collections.<Pair<Object, Object>>emptyList(), attrs);
    }
}
