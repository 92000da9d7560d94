/*
 * Declares how callers recognise table parts, find the enclosing table or cell, see a table as a
 * grid of elements or views, and switch its cells between percentage and pixel units.
 */
package com.lorvoria.editlive.model.table;

import javax.swing.text.Element;
import javax.swing.text.View;

/**
 * Table queries and changes for the bean API and plugins.
 */
public interface TableManager {

    boolean isATable(Element element);

    boolean isATableRow(Element element);

    boolean isATableCell(Element element);

    Element getTableAncestor(Element element);

    Element getTableCellAncestor(Element element);

    LorvoriaTableModel<Element> getTableModel(Element element);

    LorvoriaTableModel<View> getTableModel(View view);

    void convertCellsToPercentage(Element table);

    void convertCellsToPixel(Element table);
}
