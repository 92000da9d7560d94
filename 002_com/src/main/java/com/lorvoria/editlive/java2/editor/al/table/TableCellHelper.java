/*
 * Static helpers for table cells. They read and set cell width and height, removing the HTML and
 * CSS forms together and writing only the HTML one. They also insert and delete cells through a
 * DocumentModifier, and turn a start/end cell pair into a rectangular selection over an
 * ElementTableModel grid. Other helpers list the cells of one grid row or column, and apply a
 * filtered attribute map to a cell.
 */
package com.lorvoria.editlive.java2.editor.al.table;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditLiveUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.attributes.map.MapAttributeSet;
import com.lorvoria.editlive.java2.editor.caret.CaretState;
import com.lorvoria.editlive.java2.editor.tables.TableAttributes;
import com.lorvoria.editlive.java2.editor.table.model.ElementTableModel;
import com.lorvoria.editlive.model.table.LorvoriaTableModel;
import com.lorvoria.editlive.ui.pane.EditorPane;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

final class TableCellHelper
{
    private static final Log log = LogFactory.getLog(TableCellHelper.class);

    private TableCellHelper() {
    }

    /**
     * Removes both the HTML and CSS forms of width and height. CellMerger relies on this before it
     * writes the merged totals.
     */
    public static void clearDimensions(MutableAttributeSet ms) {
        ms.removeAttribute(HTML.Attribute.WIDTH);
        ms.removeAttribute(HTML.Attribute.HEIGHT);
        ms.removeAttribute(CSS.Attribute.WIDTH);
        ms.removeAttribute(CSS.Attribute.HEIGHT);
    }

    public static Object getWidth(Element el) {
        return getDimension(el, HTML.Attribute.WIDTH, CSS.Attribute.WIDTH);
    }

    public static Object getHeight(Element el) {
        return getDimension(el, HTML.Attribute.HEIGHT, CSS.Attribute.HEIGHT);
    }

    public static void setWidth(DocumentModifier dm, Element el, String value) {
        setDimension(dm, el, HTML.Attribute.WIDTH, CSS.Attribute.WIDTH, value);
    }

    public static void setHeight(DocumentModifier dm, Element el, String value) {
        setDimension(dm, el, HTML.Attribute.HEIGHT, CSS.Attribute.HEIGHT, value);
    }

    /**
     * Always removes both the HTML and CSS attribute. A non-null value is written back only as the
     * HTML attribute, so passing null clears the dimension entirely.
     */
    private static void setDimension(DocumentModifier dm, Element el, HTML.Attribute htmlAtt, CSS.Attribute cssAtt, String value) {
        List rm = new ArrayList(2);
        rm.add(htmlAtt);
        rm.add(cssAtt);

        MutableAttributeSet mas = new MapAttributeSet();
        if (value != null) {
            mas.addAttribute(htmlAtt, value);
        }

        dm.setElementAttributes(el, mas, rm);
    }

    /**
     * The HTML attribute takes priority over the CSS one. The result is null when neither is
     * defined on the element itself.
     */
    public static Object getDimension(Element el, HTML.Attribute htmlAtt, CSS.Attribute cssAtt) {
        Object result = null;
        AttributeSet rs = el.getAttributes();
        if (rs.isDefined(htmlAtt)) {
            result = rs.getAttribute(htmlAtt);
        } else if (rs.isDefined(cssAtt)) {
            result = rs.getAttribute(cssAtt);
        }
        return result;
    }

    public static void insertCell(DocumentModifier dm, EditorPane ep) {
        try {
            // Inserts an empty cell at the caret. A bad caret offset is logged rather than thrown.
            dm.insertHtml(ep.getCaretPosition(), "<td></td>");
        } catch (BadLocationException e) {
            log.error("Exception thrown while inserting a cell", e);
        }
    }

    public static void deleteCell(JTextPane htmlPane, HTMLDocument htmlDoc, DocumentModifier htmlDm) {
        log.trace("delCell(JTextPane htmlPane, HTMLDocument htmlDoc)");
        // Assumes the pane's caret is a CaretState.
        CaretState cs = (CaretState) htmlPane.getCaret();
        if (cs.isCellSelection()) {
            List cells = (List) cs.getSelectedCells();
            if(!cells.isEmpty()){
                // Removes the selected cells in ascending order of start offset, using the cells'
                // current offsets.
                Collection sortedCells = new TreeSet(new Comparator() {
                    public int compare(Object o1, Object o2) {
                        Element e1 = (Element)o1;
                        Element e2 = (Element)o2;

                        return e1.getStartOffset() - e2.getStartOffset();
                    }
                });

                sortedCells.addAll(cells);

                for (Iterator i=sortedCells.iterator(); i.hasNext();) {
                    Element el = (Element) i.next();
                    removeCell(el, htmlDm);
                }
            }
        } else {
            // get rid of the current cell
            Element charAtPos = htmlDoc.getCharacterElement(htmlPane.getCaretPosition());
            Element cellElement = EditLiveUtils.getCell(charAtPos);

            // With no cell selection, only the cell containing the caret is removed. removeCell
            // ignores elements that are not cells.
            removeCell(cellElement, htmlDm);
        }
    }

    public static void removeCell(Element cell, DocumentModifier dm) {
        if (EditLiveUtils.isCell(cell)) {
            try {
                dm.remove(cell);
            } catch(Exception e) {
                log.error("Exception thrown while removing a cell", e);
            }
        }
    }

    public static void selectCells(Collection<Element> target, Element start, Element end) {
        selectCells(target, start, end, true);
    }

    /**
     * Builds a bounding rectangle around start and end in the grid of the row's parent element.
     * With includeRunners true, it keeps expanding until the rectangle stops changing. For
     * example, selecting rows 1–2 of column 0, where a cell at row 0 has rowspan 2, pulls the
     * rectangle up to row 0 on the first pass; the second pass changes nothing and ends the loop.
     */
    public static void selectCells(Collection<Element> target, Element start, Element end, boolean includeRunners) {
        if (start != null) {
            Element startRow = start.getParentElement();
            startRow = EditLiveUtils.findAncestor(HTML.Tag.TR, startRow);
            if(startRow != null){
                Element tableBody = startRow.getParentElement();
                LorvoriaTableModel model = new ElementTableModel(tableBody);
                Rectangle selection = model.find(start);
                selection.add(model.find(end));
                Rectangle oldSelection = new Rectangle();
                while (!oldSelection.equals(selection)) {
                    oldSelection = new Rectangle(selection);
                    selection = expandSelection(target, model, selection, includeRunners);

                    // Without runners, only one pass is made.
                    if (!includeRunners) {
                        break;
                    }
                }
            }else{
                log.error("Could not find row.");
            }
        }else{
            log.error("Could not find row.");
        }
    }

    /**
     * Visits every grid slot in the rectangle as getElement(row, column). Each new cell is added
     * to the target, and the rectangle grows to that cell's full area, so spanning cells can widen
     * it.
     */
    private static Rectangle expandSelection(Collection selectedOperations, LorvoriaTableModel model, Rectangle selected, boolean includeRunners) {
        Rectangle larger = new Rectangle(selected);
        for (int i = selected.x; i < selected.x + selected.width; i++) {
            for (int j = selected.y; j < selected.y + selected.height; j++) {
                Element el = (Element) model.getElement(j, i);
                if (el != null && !selectedOperations.contains(el)) {
                    // Without runners, a cell is skipped when it continues into the top edge from
                    // the row above or into the left edge from the column to its left. A spanning
                    // cell that begins outside the rectangle is therefore not selected.
                    if (!includeRunners &&
                            ((j == selected.y && model.getElement(j - 1, i) == el) ||
                             (i == selected.x && model.getElement(j, i - 1) == el))) {
                        continue;
                    }

                    larger.add(model.find(el));
                    selectedOperations.add(el);
                }
            }
        }

        return larger;
    }

    /**
     * Goes through every display column of the row and skips empty slots. There is no
     * de-duplication, so a cell returned for several columns is listed once per column.
     */
    public static List<Element> getRowCells(LorvoriaTableModel<Element> model, int rowIndex) {
        List result = new ArrayList();
        for (int i = 0; i < model.getDisplayColumns(); i++) {
            Element el = (Element) model.getElement(rowIndex, i);
            if (el != null) {
                result.add(el);
            }
        }
        return result;
    }

    /**
     * Goes through every display row of the column and skips empty slots, again without removing
     * repeated cells.
     */
    public static List<Element> getColumnCells(LorvoriaTableModel<Element> model, int colIndex) {
        List result = new ArrayList();
        for (int i = 0; i < model.getDisplayRows(); i++) {
            Element el = (Element) model.getElement(i, colIndex);
            if (el != null) {
                result.add(el);
            }
        }

        return result;
    }

    public static void applyAttributes(Element cell, Map<Object, Object> attributes, DocumentModifier dm) {
        MutableAttributeSet atts = new MapAttributeSet();

        for(Iterator i = attributes.entrySet().iterator(); i.hasNext();){
            Map.Entry entry = (Map.Entry) i.next();
            Object value = entry.getValue();
            Object key = entry.getKey();

            // Drops entries that have a null key or value, the element-name key, the value
            // "blank", or a key in IGNORED_ATTRIBUTES. The remaining entries are applied together
            // with the removal list that TableAttributes computes from the same map.
            if(value != null && key != AttributeSet.NameAttribute && !"blank".equals(value) && !TableAttributes.IGNORED_ATTRIBUTES.contains(key) && key != null){
                atts.addAttribute(key, value);
            }
        }

        dm.setElementAttributes(cell, atts, TableAttributes.getAttributesToRemove(cell, attributes, true));
    }
}
