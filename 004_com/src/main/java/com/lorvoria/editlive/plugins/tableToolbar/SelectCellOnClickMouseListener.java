/*
 * Turns a mouse click into a cell-selection event. The view under the click point gives an
 * element, its table cell ancestor is found, and event 208 carrying that cell is broadcast.
 */
package com.lorvoria.editlive.plugins.tableToolbar;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.common.TextEvent;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.text.Element;

/**
 * Listens for mouse clicks on a table. When clicked it will select the cell.
 */
public class SelectCellOnClickMouseListener extends MouseAdapter {

    private final ELJBean bean;

    public SelectCellOnClickMouseListener(ELJBean bean) {
        this.bean = bean;
    }

    public void mouseClicked(MouseEvent e) {
        Element element = bean.getViewManager().getViewAtPoint(e.getPoint()).getElement();
        selectParentTableCell(element);
    }

    void selectParentTableCell(Element element) {
        Element cellElement = bean.getTableManager().getTableCellAncestor(element);
        // A click outside any table cell yields a null ancestor and broadcasts nothing.
        if (cellElement != null) {
            bean.getEventBroadcaster().broadcastEvent(
                    new TextEvent(this, 208, cellElement, 0));
        }
    }
}
