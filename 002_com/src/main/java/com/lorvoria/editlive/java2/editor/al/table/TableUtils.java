package com.lorvoria.editlive.java2.editor.al.table;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.AttributeFormatter;
import com.lorvoria.editlive.java2.editor.EditorPane2;
import com.lorvoria.editlive.java2.editor.editing.EditOperations;
import com.lorvoria.editlive.java2.editor.htmlparse.TagWriter;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.editlive.numeric.NumberParsing;
import com.lorvoria.editlive.util.core.UrlUtils;
import com.lorvoria.either.Either;
import com.lorvoria.either.Option2;
import com.lorvoria.either.Pair;
import com.lorvoria.functional.function.Function;
import com.lorvoria.text.StringUtils;
import com.lorvoria.text2.CollectionJoiner;

import java.awt.Container;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTML.Tag;
import javax.swing.text.html.HTMLDocument;

import static com.lorvoria.editlive.common.EditLiveUtils.findAncestor;
import static com.lorvoria.editlive.common.EditLiveUtils.getEnclosingCell;
import static com.lorvoria.editlive.common.EditLiveUtils.getTableRoot;
import static com.lorvoria.editlive.common.EditLiveUtils.getTagOf;
import static com.lorvoria.editlive.common.EditLiveUtils.isBlockElement;
import static com.lorvoria.editlive.common.EditLiveUtils.isTableCell;
import static com.lorvoria.editlive.numeric.NumberParsing.parsePositiveIntResult;

/**
 * Utilities used in relation to tables in the document. This class encapsulates
 * various methods common to the various Table Editors and also provides methods
 * for retrieving and generating lists of elements to influence.
 */
public final class TableUtils {

    /**
     * The class wide logger instance.
     */
    private static final Log log = LogFactory.getLog(TableUtils.class);

    private TableUtils() {}

    /**
     * Insert a table into the document.
     *
     * @param cmdHandler The command handler.
     * @param target The editor pane.
     * @param tableNewProp The table properties.
     */
    public static void insertTable(EditorCommandHandler cmdHandler, EditorPane target, Map<String, String> tableNewProp) {
        Option2<String> table = Option2.none();
        // A missing, unparsable or non-positive count becomes 0. Either count being 0 means
        // nothing is built and no event is sent.
        int rowCount = (parsePositiveIntResult(tableNewProp.get("rowcount"))).orDefault(0);
        int columnCount = (parsePositiveIntResult(tableNewProp.get("colcount"))).orDefault(0);
        if (columnCount != 0 && rowCount != 0) {
            tableNewProp.remove("rowcount");
            tableNewProp.remove("colcount");

            Option2<Integer> width = NumberParsing.parsePositiveIntResult(tableNewProp.get("width")).toOption();
            // widthtype 0 means no table width is written. 2 means a percentage, and any other
            // non-zero value means pixels.
            int tableType = NumberParsing.parseIntResult(tableNewProp.get("widthtype")).orDefault(0);

            tableNewProp.remove("width");
            tableNewProp.remove("widthtype");

            Either<Integer, List<Integer>> cellWidths;
            // Left gives plain cells with no width. Right gives a percentage per column, e.g. 3
            // columns gives 34, 33 and 33.
            if (width.isNone() || tableType == 0) {
                cellWidths = Either.left(columnCount);
            } else {
                cellWidths = Either.right(TableSpanUtils.computeColumnWidths(columnCount));
            }

            // A negative cellpadding, or one that does not parse, is dropped from the table
            // attributes. Zero or a positive value stays in the map and is written out as it stands.
            if (!NumberParsing.parseNaturalIntResult(tableNewProp.get("cellpadding")).isSome()) {
                tableNewProp.remove("cellpadding");
            }
            if (!NumberParsing.parseNaturalIntResult(tableNewProp.get("cellspacing")).isSome()) {
                tableNewProp.remove("cellspacing");
            }

            // attributes of the table tag itself.
            List<Pair<String, String>> attributes = new ArrayList<Pair<String, String>>();
            // Attribute order follows the map's own iteration order.
            for (Map.Entry<String, String> entry : tableNewProp.entrySet()) {
                attributes.add(Pair.of(entry.getKey(), entry.getValue()));
            }

            // width of the table tag
            List<Pair<String, String>> tdWidth = new ArrayList<Pair<String, String>>();
            // Iterating the option runs the body zero or one time.
            for (Integer integer : width) {
                if (tableType != 0) {
                    String suffix;
                    if (tableType == 2) {
                        suffix = "%";
                    } else {
                        suffix = "px";
                    }
                    // For example, width 80 with widthtype 2 gives width="80%", and with widthtype
                    // 1 gives width="80px".
                    tdWidth.add(Pair.of("width", integer + suffix));
                }
            }

            // the cells of a single row
            final String trs = cellWidths.fold(new Function<Integer, String>() {
                @Override
                public String apply(final Integer columnCount) {
                    // The flatMap is over none, so this list is always empty and these cells never
                    // carry a width.
                    return StringUtils.repeat(TagWriter.toTagString(HTML.Tag.TD, Collections.<Pair<String, String>>emptyList(), Option2.<Integer>none().flatMap(new Function<Integer, Pair<String, String>>() {
                        public Pair<String, String> apply(Integer integer) {
                            return Pair.of("width", integer + "%");
                        }
                    }).toList()), columnCount);
                }
            }, new Function<List<Integer>, String>() {
                @Override
                public String apply(final List<Integer> widths) {
                    // Each column width becomes its own td with a percentage width, and the tds
                    // are joined into one row.
                    return CollectionJoiner.join(widths, new CellWidthFunction());
                }
            });
            // The width pair goes in a separate attribute list from the other properties. The
            // single-row markup is repeated rowCount times.
            table = Option2.some(TagWriter.toTagString(HTML.Tag.TABLE, attributes, tdWidth, StringUtils.repeat(TagWriter.toTagString(HTML.Tag.TR, Collections.<Pair<String, String>>emptyList(), Collections.<Pair<String, String>>emptyList(), trs), rowCount)));
        }
        // This runs only when a table was built. The markup is URI-encoded in the handler's
        // charset before it is broadcast.
        for (String s : table) {
            String encodedText = UrlUtils.encodeUri(s, cmdHandler.getCharset());
            cmdHandler.broadcaster.broadcastEvent(new TextEvent(target, 82, encodedText, 2));
        }
    }

    /**
     * Test whether each element in a list is a table cell.
     *
     * @param selectedElements The selected elements.
     * @return True if all elements are cells, false otherwise.
     */
    public static boolean allAreTableCells(final Collection<Element> selectedElements) {
        for (Element selectedElement : selectedElements) {
            if (!isTableCell(selectedElement)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Block elements are accepted even outside a cell. An empty selection list gives true, and a
     * null list falls back to checking the caret position.
     */
    public static boolean isSelectionInTable(final EditorPane pane) {
        final List<Element> elements = pane.getSelectionModel().getSelectedElements();
        if (elements != null) {
            for (Element element : elements) {
                if (!isBlockElement(element)
                        && getEnclosingCell(element) == null) {
                    return false;
                }
            }
            return true;
        } else {
            return isInTableCell(pane.getHtmlDocument(), pane.getCaretPosition());
        }
    }

    /**
     * Only the paragraph at the offset is checked, not the character element.
     */
    public static boolean isInTableCell(final HTMLDocument doc, final int offset) {
        Element p = doc.getParagraphElement(offset);

        if (getEnclosingCell(p) != null) {
            return true;
        }
        return false;
    }

    public static void applyTableAttributes(Element node, Map<Object, Object> prop, DocumentModifier modifier) {
        TableCellHelper.applyAttributes(node, prop, modifier);
    }

    /**
     * Returns the element itself if it is a table, or null when no ancestor is a table.
     */
    public static Element findEnclosingTable(Element element) {
        while (element != null && getTagOf(element) != Tag.TABLE) {
            element = element.getParentElement();
        }
        return element;
    }

    /**
     * Caption text is stored under Tag.CAPTION, and every other table attribute under its own
     * name. With no table the map is empty. A failure to read the caption is logged, and the
     * remaining attributes are still copied.
     */
    public static Map<Object, Object> getTableProperties(EditorPane vTextPane, HTMLDocument vhtDoc) {
        Map<Object, Object> tableProperties = new HashMap<Object, Object>(20);
        Element table = getTableElement(vTextPane, vhtDoc);
        if (table == null) {
            log.debug("Unable to get table properties, no table found");
        } else {
            Element caption = getCaption(table);
            if (caption != null) {
                try {
                    String caption_txt = AttributeFormatter.getText(vhtDoc, caption);
                    tableProperties.put(Tag.CAPTION, caption_txt);
                } catch (Exception ex) {
                    log.error("Unable to load caption text", ex);
                }
            }

            // Copy every attribute of the table except its element name.
            AttributeSet atts = table.getAttributes();
            Enumeration enumeration = atts.getAttributeNames();
            while (enumeration.hasMoreElements()) {
                Object attName = enumeration.nextElement();
                // The element name is left out so the map holds only real attributes.
                if (attName != StyleConstants.NameAttribute) {
                    Object val = atts.getAttribute(attName);
                    tableProperties.put(attName, val);
                }
            }
        }

        return tableProperties;
    }

    public static void insertColumn(DocumentModifier modifier, EditorPane2 tp, final EditOperations.CellPosition position, final int columnCount) {
        ColumnEditor.insertColumn(modifier, tp, position, columnCount);
    }

    public static boolean containsWholeRows(Collection<Element> elems) {
        return TableRowOps.isFullRowSelection(elems);
    }

    /**
     * The existing caption is always removed. It is reinserted only if the settings contain
     * Tag.CAPTION, so leaving that key out removes the caption.
     */
    public static void setTableProperties(EditorPane textPane, EditorDocument lorvoriaDoc, Map<Object, Object> newSettings, DocumentModifier docModifier){
        log.trace("enter setTableProp(JTextPane htmlPane, HTMLDocument htmlDoc, Hashtable hNewSettings)");

        Element table = getTableElement(textPane, lorvoriaDoc);
        if (table == null) {
            log.debug("Unable to set table properties, no table found");
            return;
        }
        Element captionElm = getCaption(table);

        try {
            // Tracking is paused while the caption is replaced and resumed in finally, even if the
            // insert fails.
            docModifier.pauseTracking();
            if (captionElm != null) {
                docModifier.remove(captionElm);
            }

            if (newSettings.containsKey(Tag.CAPTION)) {
                StringBuffer captionHTML = new StringBuffer("<caption>");

                captionHTML.append(newSettings.get(Tag.CAPTION).toString()).append("</caption>");

                // Inserting at the table's start offset makes the caption the first child, which
                // is the only place getCaption looks.
                docModifier.insertHtml(table.getStartOffset(), captionHTML.toString(), Tag.CAPTION, table);
            }
        }   catch (BadLocationException ble) {
            log.error("Unable to replace caption", ble);
        } finally {
            docModifier.resumeTracking();
        }

        if (table == null) {
            log.debug("Unable to set table properties, no table found");
        } else {
            // Set the attributes on the table.
            TableCellHelper.applyAttributes(table, newSettings, docModifier);
            textPane.repaint();
        }

        // Move the caret out of the caption.
        int caretPos = textPane.getCaretPosition();
        // If the caret was inside the caption's range, it is moved to the caption's end offset.
        Element firstChild = table.getElement(0);
        if (getTagOf(firstChild) == Tag.CAPTION && caretPos >= firstChild.getStartOffset()
                && caretPos <= firstChild.getEndOffset() - 1) {
            textPane.setCaretPosition(firstChild.getEndOffset());
        }
    }

    public static void setTableStyle(JTextPane vTextPane, HTMLDocument vLorvoriaDoc, DocumentModifier vDocModifier) {
        TableCellHelper.deleteCell(vTextPane, vLorvoriaDoc, vDocModifier);
    }

    public static void moveCellsTo(final DocumentModifier modifier,
                                   final Collection<Element> elements,
                                   final Container container) {
        ColumnEditor.deleteColumns(modifier, elements, container);
    }
    /**
     * Get the caption element if present.
     *
     * @param table The current table.
     * @return The caption element if present.
     */
    private static Element getCaption(Element table) {
        // Only the first child counts as a caption. A caption anywhere else is not found.
        Element child = table.getElement(0);
        return getTagOf(child) == Tag.CAPTION ? child : null;
    }

    /**
     * Get the enclosing table element.
     *
     * @param htmlPane The current TextPane.
     * @param htmlDoc The document containing the TextPane.
     * @return The table element.
     */
    public static Element getTableElement(EditorPane htmlPane, HTMLDocument htmlDoc) {
        // A single selected element takes precedence. Otherwise, including for a multi-element
        // selection, the character at the caret is used.
        List<Element> selectedElements = htmlPane.getSelectionModel().getSelectedElements();
        Element element;
        if (selectedElements != null && selectedElements.size() == 1) {
            element = selectedElements.get(0);
        } else {
            int caretPos = htmlPane.getCaretPosition();
            element = htmlDoc.getCharacterElement(caretPos);
        }
        return findAncestor(Tag.TABLE, element);
    }

    /**
     * Replace the cell content of a list of selected elements with another node.
     * @param selectedElements The elements from which to remove the content.
     * @param entryPoint The top-level parent at which to begin removal.
     * @param replacement The replacement node.
     */
    public static void replaceCells(final Collection<Element> selectedElements, final Element entryPoint, final Element replacement){
        TableCellHelper.selectCells(selectedElements, entryPoint, replacement);
    }

    /**
     * Checks if the given collection of elements covers a whole table.
     * @param selectedElements Collection of selected elements to check against.
     * @return true if a rectangular array of cell elements have been selected, false otherwise.
     */
    public static boolean coversWholeTable(final Collection<Element> selectedElements) {
        return ColumnEditor.isRectangularSelection(selectedElements);
    }

    /**
     * Insert row(s) into a table.  This method assumes the user has
     * caret placed somewhere in the table row that they which
     * to insert a new row.
     *
     * @param textPane The editor pane the user is inserting row(s) into.
     * @param htmlDoc The HTMLDocument of which the table is a part of.
     * @param vPos Where the rows are inserted relative to the caret's row.
     * @param numRows The number of rows to add.
     */
    public static void insertRows(OperationManager operationManager, EditorPane textPane, EditorDocument htmlDoc, final EditOperations.InsertPosition vPos, final int numRows){
        TableRowOps.insertRows(operationManager, textPane, htmlDoc, vPos, numRows);
    }

    /**
     * Deletes all the rows represented by this collection of elements.
     * @param modifier The editing document model.
     * @param elements The elements to delete the rows for.
     * @param tp The editor in which to perform the operation.
     */
    public static void deleteRows(final DocumentModifier modifier, final Collection<Element> elements, final EditorPane2 tp){
        TableRowOps.deleteRows(modifier, elements, tp);
    }

    /**
     * Split a cell which has either a colspan or rowspan of greater than 1 by
     * splitting it up into end nodes.
     *
     * @param htmlPane The current text pane.
     * @param docModifier The editable document model.
     */
    public static void splitCells(OperationManager operationManager, DocumentModifier docModifier, EditorPane2 htmlPane) {
        CellMerger.mergeCells(operationManager, docModifier, htmlPane);
    }


    /**
     * Fix the layout of the table associated with this caret in the
     * given TextPane and HTMLDocument. There may be missing column for
     * table cells defined using rowspan.
     *
     * This method assumes the user is currently in a body paragraph
     * of a table.
     *
     * @param docModifier The editable document model.
     * @param textPane The current editor pane that the user is making a table within.
     */
    public static void fixTableLayout(DocumentModifier docModifier, EditorPane textPane) {
        TableCellHelper.insertCell(docModifier, textPane);
    }

    /**
     * Get attribute int value.
     *
     * @param element Element.
     * @param attribute Attribute.
     * @return Attribute value.;
     */
    public static int getIntAttribute(Element element, Object attribute) {
        return TableSpanUtils.getIntAttribute(element, attribute);
    }

    /**
     * Remove a column.  This method assumes the user
     * has caret placed somewhere in a table which
     * they wish to remove a column.
     *
     * @param elements The elements in the column to remove.
     * @param entryPoint The top-level parent at which to begin removal.
     */
    public static void removeCell(Collection<Element> elements, Element entryPoint)  {
        ColumnEditor.selectColumn(elements, entryPoint);
    }

    public static void removeTable(DocumentModifier modifier, Element selectedElement) {
        // A removal failure is only logged at debug level.
        Element tableElement = getTableRoot(selectedElement);

        try {
            modifier.remove(tableElement);
        } catch (BadLocationException ex) {
            log.debug("Unable to remove table", ex);
        }
    }
}
