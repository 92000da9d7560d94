/*
 * Counterpart of the percentage button: it listens for the pixel-sizing event and converts the
 * enclosing table's cells to pixel widths through the bean's table manager.
 */
package com.lorvoria.editlive.plugins.tableToolbar.button;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.model.table.TableManager;
import com.lorvoria.editlive.view.selection.SelectionManager;

import javax.swing.JTextPane;
import javax.swing.text.Element;

public class PixelTableSizingButton extends TableSizingButton {

    public PixelTableSizingButton(ELJBean bean, JTextPane htmlPane) {
        super(bean, htmlPane, bean.getDocumentModifier(), PIXEL_TABLE_SIZING, bean.getSelectionManager(), bean.getTableManager());
    }
    /**
     * The full form lets a caller supply the collaborators and any event name, so the button can
     * answer an event other than the pixel constant.
     */
    public PixelTableSizingButton(ELJBean bean, JTextPane htmlPane, DocumentModifier documentModifier, String sizingEvent, SelectionManager manager, TableManager tableManager) {
        super(bean, htmlPane, documentModifier, sizingEvent, manager, tableManager);
    }
    protected void handleSizingEvent(Element table) {
        bean.getTableManager().convertCellsToPixel(table);
    }
}
