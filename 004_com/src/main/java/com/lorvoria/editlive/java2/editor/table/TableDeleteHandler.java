/*
 * Handles the Delete and Backspace keys in and around tables. handleTableDelete removes a fully
 * selected table. With no selection, a key at the edge of a cell goes to the pane's consume
 * method. Other cases are passed to deleteTableAtCurrentLocation and tryDelete, which delete the
 * selected cells or elements. The pane is repainted afterwards, except when a whole table was
 * removed, since that case returns early.
 */
package com.lorvoria.editlive.java2.editor.table;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.EPane;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.lists.ListActions;

import java.awt.event.KeyEvent;
import java.io.Serializable;
import java.util.Collection;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

public class TableDeleteHandler implements Serializable {
	private final EPane ePane;
	private final static Log log = LogFactory.getLog(TableDeleteHandler.class);
   
    private final HTMLPane htmlPane;

    private static final long serialVersionUID = 5035646855500129997L;

    public TableDeleteHandler(EPane ePane, HTMLPane htmlPane) {
        this.htmlPane = htmlPane;
		this.ePane = ePane;
    }

	public void handleTableDelete(KeyEvent e) {
		int iCaretPos = htmlPane.getCaretPosition();
		Element element = ePane.getHTMLDocument().getParagraphElement(iCaretPos);
		Element eParent = element.getParentElement();		
		
		// The whole-table case is checked first and returns early, so the cell-edge checks below
		// never see a fully selected table.
		if (ePane.getECaret().isWholeTableSelected()) {
            try {
                ePane.getDocumentModifier().remove(
                        ElementUtils.getAncestorWithTag(HTML.Tag.TABLE, element));
            } catch (BadLocationException exception) {
                log.error("Exception thrown while removing a cell", exception);
            }
			ePane.consumeTableDeleteEvent(e);
			return;
		}
		
		if (ElementUtils.isATableCell(eParent) && ePane.nothingIsSelected()) {
			if ( e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
				if(eParent.getStartOffset() == iCaretPos) {
					ePane.consumeTableDeleteEvent(e);					
				}
				
			} else if(e.getKeyCode() == KeyEvent.VK_DELETE) {
				// End offsets are one past an element's last position, so this matches a caret on
				// the cell's final position; for example, a cell ending at offset 15 matches caret
				// 14.
				if(eParent.getEndOffset() == iCaretPos + 1) {
					ePane.consumeTableDeleteEvent(e);					
				}
			}
		} else {
			boolean consume = deleteTableAtCurrentLocation();
			if(consume) ePane.consumeTableDeleteEvent(e);			
		}								
		ePane.repaint();
	}
    
	public boolean deleteTableAtCurrentLocation(){
		// The && short-circuits, so tryDelete only runs when there is a selection and the caret is
		// not in a list.
		return ePane.somethingIsSelected() && ListActions.isList(htmlPane) == ListActions.NONE && tryDelete(htmlPane.getLorvoriaDocument(), (ECaret) htmlPane.getCaret());
	}

	private boolean tryDelete(LorvoriaHTMLDocument htmlDocument, ECaret caret) {
		int iCaretPos = caret.getDot();

		if (caret.isTableCellMode()) {
			Collection cells = caret.getCellsAtCursor();			
			if (!ePane.handleMultipleRowColumnSelectionDelete(cells)) {
				ePane.deleteSelectedElements(cells, false);
			}
			return true;
		}

		if (TableAction.isTable(htmlDocument, iCaretPos)) {
			// Both the dot and the mark must sit on non-leaf elements before the selected elements
			// are deleted; otherwise false is returned and the event is not consumed.
			if (!caret.getDotElement().isLeaf() && !caret.getMarkElement().isLeaf() ) {
				ePane.deleteSelectedElements(caret.getSelectedElements(), true);
				return true;
			}
		}
		return false;
	}
}
