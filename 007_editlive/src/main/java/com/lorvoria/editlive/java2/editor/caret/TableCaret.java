package com.lorvoria.editlive.java2.editor.caret;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EditorEvent;
import com.lorvoria.editlive.java2.editor.table.TableEditor;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Caret that supports selecting whole cells in a table.
 */
public class TableCaret extends DefaultCaret implements KeyListener {
    private boolean selectionActive = false;
    private Collection selectedCells = new LinkedList();
    private Rectangle dirtyBounds = new Rectangle();

    private EditorCommandHandler commandHandler;

    public TableCaret(EditorCommandHandler eac) {
        commandHandler = eac;
    }

    /** Returns true if the passed in cell element is currently selected. */
    public boolean isCellSelected(Element cell) {
        // Selected cells are only reported while the selection is active, whatever the collection
        // holds.
        if (!selectionActive) {
            return false;
        }

        boolean found = selectedCells.contains(cell);
        return found;
    }

    public Collection getSelectedCells() {
        return selectedCells;
    }

    /**
     * The collection is stored as given, not copied. If a selection is already active, no new
     * start event is sent. An empty collection still turns the selection on.
     */
    public void setSelectedCells(Collection cells) {
        selectedCells = cells;
        setSelectionActive(true);
        updateDirtyBounds();
    }

    public boolean isSelectionActive() {
        return selectionActive;
    }

    private Element findCellAt(HTMLDocument doc, int pos) {
        Element elem = doc.getParagraphElement(pos);
        Object name = elem.getAttributes().getAttribute(AttributeSet.NameAttribute);
        // Climbs from the paragraph at pos to the nearest enclosing TD or TH. Returns null when
        // pos lies in no cell.
        while (elem != null && (name != HTML.Tag.TD && name != HTML.Tag.TH)) {
            elem = elem.getParentElement();
            if (elem != null) name = elem.getAttributes().getAttribute(AttributeSet.NameAttribute);
        }
        return elem;
    }

    /**
     * Same climb as findCellAt but starts at elem itself. Given a table, it yields the cell that
     * holds that table, or null for an outermost table.
     */
    private Element findCell(Element elem) {
        Object name = elem.getAttributes().getAttribute(AttributeSet.NameAttribute);
        while (elem != null && (name != HTML.Tag.TD && name != HTML.Tag.TH)) {
            elem = elem.getParentElement();
            if (elem != null) name = elem.getAttributes().getAttribute(AttributeSet.NameAttribute);
        }
        return elem;
    }

    /**
     * Includes tdElem itself. Returns null when there is no enclosing TABLE.
     */
    private Element findTable(Element tdElem) {
        Element table = tdElem;

        while (table != null && table.getAttributes().getAttribute(AttributeSet.NameAttribute) != HTML.Tag.TABLE) {
            table = table.getParentElement();
        }

        return table;
    }

    /**
     * Used to turn selection on/off.
     * If selection is becoming active, then the standard caret rendering is hidden.
     * If selection is becoming inactive, then the caret position is changed to the mark.
     * @param active If true, turns selection on. Otherwise turns off.
     */
    private void setSelectionActive(boolean active) {
        // Does nothing when the state is unchanged, so the start and end events fire once per
        // transition. The old bounds are repainted so the previous highlight is redrawn.
        if (active != selectionActive) {
            getComponent().repaint(dirtyBounds);

            if (!active) {
                selectedCells.clear();
            }

            selectionActive = active;
            // selectionActive must be set first, because the overridden setters read it and keep
            // the caret hidden while cells are selected.
            setSelectionVisible(!active);
            setVisible(!active);

            if (selectionActive) {
                // notify that a table selection started
                commandHandler.dispatchEvent(new EditorEvent(this, 196, null, -1));
            } else {
                // Collapses the text selection onto the mark, leaving the caret where the drag
                // began.
                setDot(getMark());
                // notify that the table selection ended
                commandHandler.dispatchEvent(new EditorEvent(this, 195, null, -1));
            }
        }
    }

    // the normal caret stays hidden while cells are selected
    public void setVisible(boolean visible) {
        if (!isSelectionActive()) {
            super.setVisible(visible);
        } else {
            super.setVisible(false);
        }
    }

    // the normal selection stays hidden while cells are selected
    public void setSelectionVisible(boolean passedHa2) {
        if (!isSelectionActive()) {
            super.setSelectionVisible(passedHa2);
        } else {
            super.setSelectionVisible(false);
        }
    }

    /**
     * Causes selection of cells in tables to occur.
     * @param e The MouseEvent that is dragging the mouse.
     */
    public void mouseDragged(MouseEvent e) {
        // Consumed and non-left drags are ignored entirely, including the default caret handling.
        if (e.isConsumed() || !SwingUtilities.isLeftMouseButton(e)) return;

        Point pt = e.getPoint();
        Position.Bias bias[] = new Position.Bias[1];
        int pos2 = getComponent().getUI().viewToModel(getComponent(), pt, bias);
        // viewToModel returns a negative value when the point maps to no position.
        if (pos2 < 0)
            return;

        // Cell selection is only considered once the drag has made a text selection (dot differs
        // from mark).
        if (getDot() != getMark()) {
            HTMLDocument doc = (HTMLDocument) getComponent().getDocument();
            Element cell1 = null;
            Element cell2 = null;

            cell1 = findCellAt(doc, pos2);
            cell2 = findCellAt(doc, getMark());

            // Make sure cells are in the same visual table
            if (cell1 != null) {
                Element table1 = findTable(cell1);
                Element table2 = findTable(cell2);
                // Moves cell1 outward through nested tables until it sits in the mark's table.
                // cell1 ends null when the mark's table does not enclose the pointer's.
                while (table2 != table1 && cell1 != null) {
                    cell1 = findCell(table1);
                    table1 = findTable(cell1);
                }

                // The first climb failed, so the mark's cell climbs outward instead, until it
                // reaches the table under the pointer.
                if (cell1 == null) {
                    cell1 = findCellAt(doc, pos2);
                    Element t1 = findTable(cell1);
                    while (table2 != t1 && cell2 != null) {
                        cell2 = findCell(table2);
                        table2 = findTable(cell2);
                    }
                }

                // Two distinct cells give a rectangular range. A drag that stays in one cell drops
                // back to ordinary text selection.
                if (cell1 != null && cell2 != null && cell1 != cell2) {
                    selectedCells.clear();
                    TableEditor.addCellsInRange(selectedCells, cell1, cell2);
                    setSelectionActive(true);
                    updateDirtyBounds();
                } else if (cell2 != null) {
                    setSelectionActive(false);
                }
            }

            // The pointer is outside every cell while the mark is in one, so only the mark's cell
            // is selected.
            if (cell1 == null && cell2 != null) {
                selectedCells.clear();
                selectedCells.add(cell2);
                setSelectionActive(true);
                updateDirtyBounds();
            }
        }

        // if selection not active so far, set caret position accordingly
        if (!selectionActive) {
            super.mouseDragged(e);
        }
    }

    private void updateDirtyBounds() {
        if (selectedCells.size() > 0) {
            // Repaints the whole component area rather than only the selected cells.
            dirtyBounds = getComponent().getBounds(dirtyBounds);
            dirtyBounds.setLocation(0, 0);
            getComponent().repaint(dirtyBounds);
        }
    }

    /** Used to turn off selection on mouse pressed, which happens if the user left-clicks on the document rather than right-click/selecting a menu item. */
    public void mousePressed(MouseEvent e) {
        // Firstly, only do this when the user left-clicks
        if (SwingUtilities.isLeftMouseButton(e)) {
            // Second, make sure that this isn't possibly a context selection. If
        	// we're on a mac, then we have to take into account that a single
        	// left button Mac can't possibly be clicking with the right button,
        	// since it has a single button. So, we filter for that possibility here,
        	// as ctrl+click on double button machines is certainly also a right click.
            if (!EditorCommandHandler.isMacJvm || !e.isControlDown()) {
                setSelectionActive(false);
            }
        }
        // Pass on the call to our super class
        super.mousePressed(e);
    }

    public void deinstall(JTextComponent c) {
        c.removeKeyListener(this);
        super.deinstall(c);
    }

    /**
     * Registered on install and removed on deinstall, so the caret listens only to the component
     * it is attached to.
     */
    public void install(JTextComponent c) {
        c.addKeyListener(this);
        super.install(c);
    }

    /**
     * Any key event, including a lone modifier key, ends the cell selection.
     */
    public void keyPressed(KeyEvent e) {
        setSelectionActive(false);
    }

    public void keyReleased(KeyEvent e) {
        setSelectionActive(false);
    }

    public void keyTyped(KeyEvent e) {
        setSelectionActive(false);
    }
}
