package com.lorvoria.editlive.java2.editor.caret;

import com.lorvoria.editlive.api.impl.DefaultEditorActions;
import com.lorvoria.editlive.common.EditorEventBroadcaster;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.parser.ETag;
import com.lorvoria.editlive.util.core.Ferret;
import com.lorvoria.editlive.util.core.VersionUtils;

import java.awt.ComponentOrientation;
import java.awt.Point;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * When the user clicks somewhere in the <code>ECaret</code>, this listener calls on the
 * <code>DotHandler</code> to adjust the dot to the appropriate position.
 *
 * CaretMouseListener contains code that is aware of when to adjust the caret
 * versus when to create a selection via the Shift+Click mechanism.
 */
public final class CaretMouseListener implements MouseListener, MouseMotionListener, Ferret {
    DotHandler dot;
    TableSelection selection;
    JTextComponent component;

    /**
     * Set by mousePressed; true only when another module consumed the press, so mouseReleased does
     * the caret move instead.
     */
    private boolean shouldHandleRelease;
    private final EditorEventBroadcaster edCommand;

    public CaretMouseListener(DotHandler dot, TableSelection selection, EditorEventBroadcaster command) {
        this.dot = dot;

        this.selection = selection;
        this.edCommand = command;
    }

    /**
     * Must be called before any mouse event arrives; most handlers use component without a null
     * check, and only adjustFocus checks it.
     */
    public void setComponent(JTextComponent component) {
        this.component = component;
    }

    public void mouseClicked(MouseEvent e) {
        if (!e.isConsumed()) {
	        int nclicks = e.getClickCount();
	        if (SwingUtilities.isLeftMouseButton(e)) {
                if (nclicks == 2) {
                    // This is to ensure our word selection code
                    // gets used by selecting to the end of the
                    // word using the current value of the caret's
                    // dot.
                    TextEvent evt = new TextEvent(this, 237, null, dot.getDot());
                    edCommand.broadcastEvent(evt);
                    // Default word selection runs only when no listener marked the broadcast event
                    // as handled.
                    if (evt.isHandled() == false) {
                        new DefaultEditorActions(this.component).selectWordAtCursor();
                    }
                } else if (e.getClickCount() == 3) {
                    new DefaultEditorActions(this.component).selectLineAtCursor();
                }
	        } else if (SwingUtilities.isMiddleMouseButton(e)) {
                // Paste from the "system selection", if there is one
                if(nclicks == 1 && component.isEditable() && component.isEnabled()) {
                    JTextComponent c = (JTextComponent)e.getSource();
                    if ((c != null)) {
                        Toolkit tk = c.getToolkit();
                        Clipboard buffer = tk.getSystemSelection();
                        if (buffer != null) {
                            // The caret moves to the click point before the import, so the pasted
                            // content lands where the middle button was clicked.
                            adjustCaret(e);
                            TransferHandler th = c.getTransferHandler();
                            if (th != null) {
                                Transferable trans = buffer.getContents(null);
                                if(trans != null) {
                                    th.importData(c, trans);
                                }
                            }
                            // Focus is requested within the window only, and only when a system
                            // selection exists.
                            adjustFocus(true);
                        }
                    }
                }
	        }
        }
    }

    public void mousePressed(MouseEvent e) {
        // Saved so the temporary MAX_VALUE depth set below can be undone if this press leaves it
        // untouched.
        int oldDepth = dot.getDepth();
        if (!e.isConsumed()) {
            if (SwingUtilities.isLeftMouseButton(e)) {
                // On OSX, right mouse button is ctrl-click and actually calls the context menu
                if ( ( VersionUtils.IS_MAC ) && ( e.isControlDown() ) ) {
                    // Nothing
                } else {
                    selection.setTableMode(false);
                    // MAX_VALUE means the deepest element; ElementFinder clamps it to the
                    // innermost level.
                    dot.setMagicDepth(Integer.MAX_VALUE);
                    dot.setDepth(Integer.MAX_VALUE);
                }
            }
        }
        // A popup trigger inside the selection keeps the selection; otherwise the caret is moved
        if ((SwingUtilities.isLeftMouseButton(e) && !e.isPopupTrigger()) || !isInSelection(e)) {
            if (e.isConsumed()){
                // some other module has consumed the mouse pressed, so we don't need to process.
                // we do need to handle the mouseReleased though.
                shouldHandleRelease = true;
            } else {
                // Cleared so the release does not move the caret a second time. If the outer test
                // fails, the value from the previous press is kept.
                shouldHandleRelease = false;
                adjustCaretAndFocus(e);
            }
        }
        // A depth still at the MAX_VALUE set above is restored to the saved one; the magic depth
        // stays at MAX_VALUE.
        if (this.dot.getDepth() == Integer.MAX_VALUE) {
            this.dot.setDepth(oldDepth);
        }
    }

    public void mouseReleased(MouseEvent e) {
        // Only left-button releases whose press was consumed elsewhere reach adjustCaretAndFocus
        // here.
        if (!e.isConsumed() && shouldHandleRelease && SwingUtilities.isLeftMouseButton(e)) {
            adjustCaretAndFocus(e);
        }
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseDragged(MouseEvent e) {
        if (!e.isConsumed() && SwingUtilities.isLeftMouseButton(e)) {
            Point p = e.getPoint();
            // viewToModel may return -1
            int pos = viewToModel(p);
            if (pos >= 0) {
                // The table check runs first, so a drag that switches into cell mode does not also
                // move the caret.
                selection.checkTableSelectionForMoveTo(pos);
                if (!selection.isTableCellMode()) {
                    moveCaret(e);
                }
            }
        }
    }

    public void mouseMoved(MouseEvent e) {
    }

    /**
    * Determines if the offset in the given document is within the visible
    * selection.
    *
    * @param e - the mouse event that contains the offset (a point) into
    * the document.
    */
    boolean isInSelection(MouseEvent e){
        int offset = viewToModel(e.getPoint());
        return isInSelection(offset);
    }

    /**
     * Convenience wrapper for turning a Point into a document offset.
     */
    private int viewToModel(Point p) {
        // viewToModel needs a bias array; the bias it returns is discarded here.
        Position.Bias[] bias = new Position.Bias[1];
        return component.getUI().viewToModel(component, p, bias);
    }

    /**
    * Determines if the offset in the given document is within the visible
    * selection, either within a cell selection, or within the normal selection.
    *
    * @param offset - the offset into the given document.
    */
    boolean isInSelection(int offset) {
        return  isWithinASelectedCell(offset) ||
                isWithinNormalSelection(offset);
    }

    /**
    * Determines if the offset in the given document is within a selected cell.
    *
    * @param offset - the offset into the given document.
    */
    private boolean isWithinASelectedCell(int offset) {
        // MAX_VALUE depth gives the innermost element, so the cell ancestor search starts from the
        // deepest level.
        Element element = dot.getElementAt(offset, Position.Bias.Forward, Integer.MAX_VALUE);
        Element cell = ElementUtils.getTableCellAncestor(element);
        return selection.isCellSelected(cell);
    }

    /**
    * Determines if the offset in the given document is within the non-cell
    * selection associated with this caret.
    *
    * @param offset - the offset into the given document.
    */
    private boolean isWithinNormalSelection(int offset) {
        return isWithinNormalSelection(offset, dot.getDot(), dot.getMark());
    }

    private boolean isWithinNormalSelection(int offset, int dot, int mark) {
        int min = Math.min(dot, mark);
        int max = Math.max(dot, mark);
        // Half-open range. For dot 5 and mark 2, offsets 2 to 4 are inside and 5 is not. When dot
        // equals mark, no offset is inside.
        return (offset >= min) && (offset < max);
    }

    /**
    * Calls adjustCaret and adjustFocus on this caret
    */
    void adjustCaretAndFocus(MouseEvent e){
        adjustCaret(e);
        adjustFocus(false);
    }

    /**
    * Moves the caret position to the specified position.
    */
    private void adjustCaret(MouseEvent e){
        // Shift-click extends from the mark, but with no dot (-1) it falls back to plain
        // positioning.
        if( ((e.getModifiers() & InputEvent.SHIFT_MASK) != 0) &&
            (dot.getDot() != -1) ) {
                moveCaret(e);
        }else{
            positionCaret(e);
        }
    }

    /**
    * Requests focus on the JTextComponent if it is enabled and accepts focus requests,
    * either within its window only or generally.
    */
    private void adjustFocus(boolean inWindow) {
        if ((component != null) &&
            component.isEnabled() &&
            component.isRequestFocusEnabled()) {
            if(inWindow){
                component.requestFocusInWindow();
            }else{
                component.requestFocus();
            }

        }
    }

    /**
    * Moves the dot to the position of the mouse event, extending the selection.
    */
    protected void moveCaret(MouseEvent e) {
        Point pt = new Point(e.getX(), e.getY());
        Position.Bias[] biasRet = new Position.Bias[1];
        int pos = getPositionAndEnsureValidBias(pt, biasRet);
        if (pos >= 0) {
            this.dot.moveDot(pos, biasRet[0]);
        }
    }

    private int getPositionAndEnsureValidBias(Point pt, Position.Bias[] biasRet) {
        int pos = component.getUI().viewToModel(component, pt, biasRet);
        // viewToModel may leave the bias null; Forward is substituted so moveDot and setDot never
        // receive null.
        if (biasRet[0] == null) {
            biasRet[0] = Position.Bias.Forward;
        }
        return pos;
    }

    /**
    * Repositions to the selected region for this dot
    */
    protected void positionCaret(MouseEvent e) {
        Point pt = new Point(e.getX(), e.getY());
        // A click on the caret itself with nothing selected leaves the position and bias as they
        // are.
        if (this.dot.contains(pt) && this.dot.getDot() == this.dot.getMark()) {
            return;
        }
        Position.Bias[] biasRet = new Position.Bias[1];
        int pos = getPositionAndEnsureValidBias(pt, biasRet);
        if (pos >= 0) {
            Element el = null;
            if (component.getDocument() instanceof HTMLDocument) {
                boolean isEmpty = false;
                HTMLDocument doc = (HTMLDocument)component.getDocument();
                el = doc.getCharacterElement(pos);

                if (el != null) {
                    // A click at the end of a line lands in front of the newline; step back onto the previous character
                    if (this.newlineCharacterWasClicked(el, biasRet, pos)) {
                        // For example, pos 10 with Backward bias becomes pos 9 with Forward bias,
                        // and the element is looked up again.
                        pos = pos - 1;
                        biasRet[0] = Position.Bias.Forward;
                        el = doc.getCharacterElement(pos);
                    }

                    // The element at pos is checked first, then the one before pos, so a click
                    // just after an atomic element still finds it.
                    isEmpty = ETag.isEmptyTag((HTML.Tag)el.getAttributes().getAttribute(AttributeSet.NameAttribute));

                    if (! isEmpty) {
                        el = doc.getCharacterElement(pos - 1);
                        if (el != null) {
                            isEmpty = ElementUtils.isEmptyTag(el);
                        }
                    }
                }

                // From here, a non-null el always means an empty (atomic) tag.
                if (! isEmpty) {
                    el = null;
                }
            }
            if (el != null) {
                // el is only non-null for an HTMLDocument, and then the component must be an
                // HTMLPane or this cast fails.
                Shape alloc = ((HTMLPane) this.component).getViewAllocationAt(pos);
                // A click outside the element's drawn area just places the caret. Inside it, the
                // element is selected, except at the end offset of an image, where the caret is
                // placed after it.
                if (! alloc.contains(pt)) {
                    this.dot.setDot(pos, biasRet[0]);
                } else {
                    // this will be an atomic element - select it
                    if(ElementUtils.getTag(el) == HTML.Tag.IMG &&
                            pos == el.getEndOffset())
                        this.dot.setDot(pos, biasRet[0]);
                    else
                        this.dot.selectElement(el);
                }
            } else {
                this.dot.setDot(pos, biasRet[0]);
            }
        }
    }


    private boolean newlineCharacterWasClicked(Element el, Position.Bias[] biasRet, int pos) {
        return component.getComponentOrientation() == ComponentOrientation.LEFT_TO_RIGHT &&  // Left-to-right text only
                pos == el.getParentElement().getStartOffset() && // The first character in the element
                biasRet[0] == Position.Bias.Backward; // user clicks at the end of a line (in front of the newline char)
    }
}
