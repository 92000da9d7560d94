package com.lorvoria.editlive.java2.editor.table.managers;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.table.model.ElementTableModel;
import com.lorvoria.editlive.model.table.LorvoriaTableModel;
import com.lorvoria.editlive.util.core.AttributeUtils;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Class which provides services for dealing with table cells.
 * TableCellManager provides methods for operations that act on single table cells or groups of cells, such as inserting and deleting cells, 
 * setting cell attributes.
 * 
 */
final class TableCellManager {
    
    private static final Log log = LogFactory.getLog(TableCellManager.class);
    private final DefaultAttributeSetFactory asf = new DefaultAttributeSetFactory();
    
    /**
         * Removes the dimensions of a mutable attribute set.
         *
         * @param at a MutableAttributeSet whose dimensions attributes are to be removed
         */
        public void removeDimensions(MutableAttributeSet at) {
            at.removeAttribute(HTML.Attribute.WIDTH);
            at.removeAttribute(HTML.Attribute.HEIGHT);
            at.removeAttribute(CSS.Attribute.WIDTH);
            at.removeAttribute(CSS.Attribute.HEIGHT);
        }
        
        public Object getWidth(Element td) {
            return getHTMLOrCSSAttribute(td, HTML.Attribute.WIDTH, CSS.Attribute.WIDTH);
        }
    
        public Object getHeight(Element td) {
            return getHTMLOrCSSAttribute(td, HTML.Attribute.HEIGHT, CSS.Attribute.HEIGHT);
        }
        
        public void setWidth(DocumentModifier docMod, Element td, String size) {
            setAttribute(docMod, td, HTML.Attribute.WIDTH, CSS.Attribute.WIDTH, size);
        }
    
        public void setHeight(DocumentModifier docMod, Element td, String size) {
            setAttribute(docMod, td, HTML.Attribute.HEIGHT, CSS.Attribute.HEIGHT, size);
        }
        
        
        private void setAttribute(DocumentModifier docMod, Element td,
                HTML.Attribute htmlAttribute, CSS.Attribute cssAttribute, String val) {
                
            List remove = new ArrayList(2);
            remove.add(htmlAttribute);
            remove.add(cssAttribute);

            MutableAttributeSet attributes = asf.ordered();
            // With a null value, both forms are only removed, which clears the dimension.
            // Otherwise the CSS form is dropped and only the HTML attribute is set.
            if(val!=null)
                attributes.addAttribute(htmlAttribute, val);
            docMod.setElementAttributes(td, attributes, remove);
        }
    
    
        public Object getHTMLOrCSSAttribute(Element el, HTML.Attribute htmlName, CSS.Attribute cssName) {
            AttributeSet attrs = el.getAttributes();
    
            // The HTML attribute takes precedence when both forms are defined. The result is null
            // when neither is.
            if (attrs.isDefined(htmlName)) {
                return attrs.getAttribute(htmlName);
            }
    
            if (attrs.isDefined(cssName)) {
                return attrs.getAttribute(cssName);
            }
    
            return null;
        }

    /**
     * Inserts a new table cell at the caret position.
     * @param docMod the document modifier
     * @param pane the html pane
     */
    public void insertCell(DocumentModifier docMod, HTMLPane pane) {
        try {
            // An empty cell is inserted at the caret.
            docMod.insertHtml(pane.getCaretPosition(), "<td></td>");
        }
        catch(BadLocationException ble) {
            log.error("Exception thrown while inserting a cell", ble);
        }
    }

    /**
     * Deletes the table cell at the caret position, or all selected cells in table cell mode.
     * @param htmlPane the html pane
     * @param htmlDoc the document
     * @param docMod the document modifier
     */
    public void delCell(JTextPane htmlPane, HTMLDocument htmlDoc,
            DocumentModifier docMod) {
        log.trace("delCell(JTextPane htmlPane, HTMLDocument htmlDoc)");
        ECaret caret = (ECaret)htmlPane.getCaret();
        
        // If the caret is in multi-cell mode, delete all selected cells
        if(caret.isTableCellMode()) {
            delCells(caret.getSelectedCells(), docMod);
        }
            // Otherwise just delete the one cell
        else {
            Element element = htmlDoc.getCharacterElement(htmlPane.getCaretPosition());
            // Get the cell containing the character
            element = ElementUtils.getTableCellAncestor(element);
            // This may not be a table cell, for example when the caret is outside a table. The
            // delCell below ignores anything that is not a cell.
            delCell(element, docMod);
        }
    }    
        
    /**
     * Safely delete the given table cell
     * @param e the Element representing a table cell to delete
     */
    public void delCell(Element e, DocumentModifier docMod) {
    
        // Check we have been passed a table cell
        if (ElementUtils.isATableCell(e)) {
            try {
                // Remove the element
                docMod.remove(e);
            }
            catch(Exception ex) {
                // Failures are logged and not rethrown, so a batch deletion continues with the
                // remaining cells.
                log.error("Exception thrown while removing a cell", ex);
            }
        }
    }  
      
    /**
     * Calculates the cells within a given range and adds them to the list.
     * 
     * @param list collection receiving the cells in the range
     * @param start start cell in range
     * @param end end cell in range
     */
    public void getCellsInRange(Collection list, Element start, Element end)
    {
        getCellsInRange(list, start, end, true);
    }
        
    /**
     * Calculates the cells within a given range and adds them to the list.
     * 
     * @param list collection receiving the cells in the range
     * @param start start cell in range
     * @param end end cell in range
     * @param ensureMergableSelection whether the range is grown until it forms a mergable rectangle
     */
    public void getCellsInRange(Collection list, Element start, Element end, boolean ensureMergableSelection)
    {
        // Only start is checked for null here.
        if (start == null) { 
            log.error("Could not find row."); 
            return; 
        }
        Element parentRow = start.getParentElement();
        parentRow = ElementUtils.getAncestorWithTag(HTML.Tag.TR, parentRow);
        if (parentRow == null) { 
            log.error("Could not find row."); 
            return; 
        }

        // The row's parent is taken to be the table that the model is built from.
        Element table = parentRow.getParentElement();
        LorvoriaTableModel etm = new ElementTableModel(table);
        Rectangle r1 = etm.find(start);
        Rectangle r2 = etm.find(end);
        // r1 becomes the bounding box of both cells. Rectangles are in grid units, with x as the
        // column and y as the row. For example, start (x=1, y=0, 1x1) and end (x=2, y=2, 1x1) give
        // x=1, y=0, width=2, height=3.
        r1.add(r2);
        Rectangle merge = new Rectangle();
        // Grow the rectangle until a pass adds nothing new. The first pass always runs because
        // merge starts as the empty rectangle. Cells with row or column spans can widen r1, and
        // the next pass then collects the cells in that wider area.
        while(!merge.equals(r1)) {
            merge = new Rectangle(r1);
            r1 = addCellsInRange(list, etm, r1, ensureMergableSelection);
            // Without a mergable selection, only one pass is made and the rectangle is never
            // grown.
            if(!ensureMergableSelection) {
                return;
            }
        }
    }
    
    private void delCells(Collection elements, DocumentModifier docMod) {
        if(elements.isEmpty()) {
            return;
        }
        // Delete the cells in document order
        elements = orderElementsByOffsets(elements);

        for(Iterator it = elements.iterator(); it.hasNext();) {
            Element cell = (Element)it.next();                    
            delCell(cell, docMod);
        }
    }
    
    private Collection orderElementsByOffsets(Collection elements) {
        Collection elementsInOrder = new TreeSet(new Comparator() {
            public int compare(Object o1, Object o2) {
                Element e1 = (Element)o1;
                Element e2 = (Element)o2;
                // Orders cells by ascending start offset. The TreeSet treats two elements with
                // equal start offsets as one, so only the first of them is kept.
                return e1.getStartOffset() - e2.getStartOffset();
            }
        });
        elementsInOrder.addAll(elements);
        return elementsInOrder;
    }
        
    /**
     * Returns the cells in a row.
     * 
     * @param model the table model
     * @param row the row to get cells for
     * @return the cells in the row in array form
     */
    public Element[] getCellsInRow(LorvoriaTableModel model, int row) {
        List cells = new ArrayList();
        for(int j=0; j<model.getDisplayColumns(); j++) {
            // A cell spanning several columns is returned for each column it covers, so the array
            // can hold the same element more than once.
            Element cell = model.getElement(row, j);
            if(cell!=null) {
                cells.add(cell);
            }
        }
        return (Element[])cells.toArray(new Element[cells.size()]);
    }
    
    /**
     * Replaces the attributes on the element provided.
     * 
     * @param el the element to set the attributes on
     * @param newSettings the attributes to set
     * @param docMod the document modifier
     */
    public void setElementAttributes(Element el, Map newSettings, DocumentModifier docMod) {        
        // remove old attributevalues
        AttributeSet asTableAttribs = el.getAttributes();

        // Internal attributes are left out here, so they are never put on the removal list.
        asTableAttribs = AttributeUtils.getAttributeSetWithoutInternalAttributes(asTableAttribs);  
        Enumeration en = asTableAttribs.getAttributeNames();
        List attribsToRemove = new LinkedList();
        // every current attribute except the element name is removed
        while(en.hasMoreElements()) {
            Object attrib = en.nextElement();
            // The name attribute is kept so the element retains its tag.
            if(attrib != AttributeSet.NameAttribute)
                attribsToRemove.add(attrib);
        }
        // add in our required attributes
        MutableAttributeSet asrAdd = asf.ordered();

        Set entries = newSettings.entrySet();
        for(Iterator iterator = entries.iterator(); iterator.hasNext();) {
            Map.Entry e = (Map.Entry)iterator.next();
            Object value = e.getValue();
            if(value!=null && e.getKey() != AttributeSet.NameAttribute) {
                // The value "blank" means no value. Since every old attribute is removed above,
                // that attribute ends up cleared.
                if(!value.equals("blank")) {
                    if(e.getKey() != null) {
                        asrAdd.addAttribute(e.getKey(), value);
                    }
                }
            }
        }

        // Removals and additions are passed together, so the result replaces the element's
        // attributes.
        docMod.setElementAttributes(el, asrAdd, attribsToRemove);
    }
    
    private Rectangle addCellsInRange(Collection list, LorvoriaTableModel etm, Rectangle r1, boolean ensureMergableSelection) {
        Rectangle expand = new Rectangle(r1);
        for(int x = r1.x; x<r1.x+r1.width; x++) {
            for(int y=r1.y; y<r1.y+r1.height; y++) {
                Element e = etm.getElement(y, x);
                // A spanned cell fills several grid slots with the same element, so the contains
                // check keeps it from being listed more than once.
                if(e!=null && list.contains(e)==false) {
                    // without merging, skip cells that start outside the range
                    if(!(ensureMergableSelection==false && 
                    ((((y==r1.y) && (etm.getElement(y-1, x)==e)) ||
                    ((x==r1.x) && (etm.getElement(y, x-1)==e)))))) {
                        Rectangle cellRect = etm.find(e);
                        // Include the cell's full span, which may reach outside r1.
                        expand.add(cellRect);
                        list.add(e);
                    }
                }
            }
        }
        return expand;
    }
}
