/*
 * Lets the user resize an element's box by dragging handles drawn along its edges and corners
 * inside an editor pane. The owning view passes its painted shape to updateBounds, which places
 * eight handle rectangles, and calls paintHandles to draw them. setView registers this object as a
 * mouse and motion listener on the view's pane. Moving the mouse picks the handle under the
 * pointer, sets the cursor and four direction flags. A press on a handle snapshots the start point
 * and bounds, and each later drag writes new width and/or height attributes through the pane's
 * DocumentModifier and updates a feedback overlay until release.
 */
package com.lorvoria.editlive.java2.editor.layout;

import com.lorvoria.components.DragFeedback;
import com.lorvoria.editlive.broadcast.Broadcaster;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.events.EventFactory;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.html.style.sets.AttributeSetImpl;
import com.lorvoria.editlive.model.html.SectionTag;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.editlive.util.view.ViewUtils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public class SectionResizer extends MouseAdapter {

    /**
     * Both the HTML and CSS width keys are removed before a new width is written, so a drag never
     * leaves a value in the other form behind.
     */
    private static final List<Object> widthAttributeNames =
        Arrays.asList((Object)HTML.Attribute.WIDTH, CSS.Attribute.WIDTH);

    private static final List<Object> heightAttributeNames =
        Arrays.asList((Object)HTML.Attribute.HEIGHT, CSS.Attribute.HEIGHT);

    /**
     * The view whose element is resized; its container is compared with editorPane in the mouse
     * handlers to notice the view moving to another pane.
     */
    private View view;
    private final Broadcaster eventTarget;
    private Element element;
    /**
     * Point of the press that began a drag; null when no drag is running, which makes mouseDragged
     * ignore events.
     */
    private Point dragStart;
    /**
     * Snapshot of bounds taken at press time; drag deltas are measured from it, not from bounds,
     * which updateBounds keeps changing as the element repaints at its new size.
     */
    private final Rectangle initialBounds = new Rectangle();
    /**
     * True when the last updateCursor call found an enabled handle under the pointer; gates drags
     * and decides whether move events are consumed.
     */
    private boolean handleActive;

    /**
     * Side length in pixels of corner handles, and thickness of edge handles.
     */
    private static final int HANDLE_SIZE = 8;

    private final Rectangle bounds = new Rectangle();
    private final Rectangle topHandle = new Rectangle();
    private final Rectangle rightHandle = new Rectangle();
    private final Rectangle bottomHandle = new Rectangle();
    private final Rectangle leftHandle = new Rectangle();
    private final Rectangle topRightHandle = new Rectangle();
    private final Rectangle topLeftHandle = new Rectangle();
    private final Rectangle bottomRightHandle = new Rectangle();
    private final Rectangle bottomLeftHandle = new Rectangle();
    private EditorPane editorPane;
    private DocumentModifier documentModifier;
    /**
     * Set only by updateCursor; north and west flip the sign of pointer movement, so dragging
     * outward on any side grows the element.
     */
    private boolean northDrag;
    private boolean eastDrag;
    private boolean southDrag;
    private boolean westDrag;

    /** Whether the top and bottom handles are shown and dragging changes the height. */
    private boolean heightResizable = true;

    /** Whether the left and right handles are shown and dragging changes the width. */
    private boolean widthResizable = true;

    /** If true, the edge handles span the whole side instead of being centred. */
    private boolean fullSize;

    /**
     * Created on the first attach in setView and kept when the resizer moves to another pane.
     */
    private DragFeedback resizeOverlay;

    public SectionResizer(View view, Broadcaster bl) {
        this.view = view;
        this.eventTarget = bl;
        this.element = this.view.getElement();
    }

    /**
     * Draws at the positions from the last updateBounds call; edge handles appear only for a
     * resizable axis, and corner handles only when both axes are resizable.
     */
    public final void paintHandles(Graphics g) {
        Graphics2D g2d = (Graphics2D)g;
        g2d.setColor(Color.black);
        if (heightResizable) {
            g2d.fill(topHandle);
            g2d.fill(bottomHandle);
        }
        if (widthResizable) {
            g2d.fill(rightHandle);
            g2d.fill(leftHandle);
        }
        if (widthResizable && heightResizable) {
            g2d.fill(bottomRightHandle);
            g2d.fill(bottomLeftHandle);
            g2d.fill(topLeftHandle);
            g2d.fill(topRightHandle);
        }
    }

    public final void updateBounds(Shape a) {
        // Rectangle.equals is true only for another Rectangle with the same values, so a
        // non-Rectangle shape always recomputes the handles.
        if (bounds.equals(a)) return;
        final Rectangle b = ViewUtils.toRectangle(a);
        bounds.x = b.x;
        bounds.y = b.y;
        bounds.width = b.width;
        bounds.height = b.height;

        int x, y;
        int width, height;
        if (fullSize) {
           x = bounds.x;
           y = bounds.y;
           width = bounds.width;
           height = bounds.height;
        }
        else {
           // Centres the edge handles; for example x=10 and width=100 give 10 + (100 - 8) / 2 =
           // 56, using integer division.
           x = bounds.x + (bounds.width - HANDLE_SIZE) / 2;
           y = bounds.y + (bounds.height - HANDLE_SIZE) / 2;
           width = HANDLE_SIZE;
           height = HANDLE_SIZE;
        }
        // Right and bottom handles sit inside the bounds, flush with the far edge.
        int rightX = (bounds.x + bounds.width - HANDLE_SIZE);
        int bottomY = (bounds.y + bounds.height - HANDLE_SIZE);
        // In full-size mode the top and bottom handles span the whole width and the side handles
        // the whole height, so they overlap the corner handles.
        topHandle.x = x;
        topHandle.y = bounds.y;
        topHandle.width = width;
        topHandle.height = HANDLE_SIZE;

        rightHandle.x = rightX;
        rightHandle.y = y;
        rightHandle.width = HANDLE_SIZE;
        rightHandle.height = height;

        bottomHandle.x = x;
        bottomHandle.y = bottomY;
        bottomHandle.width = width;
        bottomHandle.height = HANDLE_SIZE;

        leftHandle.x = bounds.x;
        leftHandle.y = y;
        leftHandle.width = HANDLE_SIZE;
        leftHandle.height = height;

        topRightHandle.x = rightX;
        topRightHandle.y = bounds.y;
        setHandleSize(topRightHandle);

        topLeftHandle.x = bounds.x;
        topLeftHandle.y = bounds.y;
        setHandleSize(topLeftHandle);

        bottomRightHandle.x = rightX;
        bottomRightHandle.y = bottomY;
        setHandleSize(bottomRightHandle);

        bottomLeftHandle.x = bounds.x;
        bottomLeftHandle.y = bottomY;
        setHandleSize(bottomLeftHandle);
    }

    private static void setHandleSize(final Rectangle r) {
        r.width = HANDLE_SIZE;
        r.height = HANDLE_SIZE;
    }

    public final void setView(View v) {
        // A null view means detach; it is skipped while the element still has a parent and the
        // pane still shows the element's document, so a passing parent reset keeps the listeners.
        if(v == null) {
            if (editorPane != null ) {
                Element elem = view.getElement();
                if(ElementUtils.getIndexInParent(elem) != -1 &&
                   editorPane.getDocument() == elem.getDocument()) return;
                resizeOverlay.hide();
                editorPane.removeMouseMotionListener(this);
                editorPane.removeMouseListener(this);
                editorPane = null;
                documentModifier = null;
            }
            return;
        }

        // The container must be a JTextComponent and is then treated as an EditorPane; the same
        // pane returns early so listeners are not added twice.
        JTextComponent container = (JTextComponent) v.getContainer();
        if (container == null || container == editorPane) return;

        if(editorPane != null) {
            editorPane.removeMouseMotionListener(this);
            editorPane.removeMouseListener(this);
        }
        editorPane = (EditorPane)container;
        editorPane.addMouseListenerAtStart(this);
        editorPane.addMouseMotionListenerAtStart(this);
        documentModifier = editorPane.getDocumentModifier();
        if (resizeOverlay == null) resizeOverlay = new DragFeedback(editorPane);
    }

    public void mouseDragged(MouseEvent e) {
        if (e.isConsumed()) return;
        // When the view has moved to another container, only the motion listener is removed here
        // and the event is left unhandled.
        if(view.getContainer() != editorPane) {
            editorPane.removeMouseMotionListener(this);
            return;
        }

        // Only drags that began with a press on a handle are handled; consuming keeps later
        // listeners that check isConsumed from acting on it.
        if (!handleActive || dragStart == null) return;
        e.consume();
        final Point dragEnd = e.getPoint();
        int heightDelta = 0;
        // Example: a north drag from y=100 to y=80 gives heightDelta 20, so the element grows by
        // 20 pixels.
        if (northDrag) heightDelta = dragStart.y - dragEnd.y;
        else if (southDrag) heightDelta = dragEnd.y - dragStart.y;
        int widthDelta = 0;
        if (eastDrag) widthDelta = dragEnd.x - dragStart.x;
        else if (westDrag) widthDelta = dragStart.x - dragEnd.x;

        // Each size is clamped to at least one pixel.
        int widthNew = Math.max(1, initialBounds.width + widthDelta);
        int heightNew = Math.max(1, initialBounds.height + heightDelta);
        // A corner drag without Shift keeps the aspect ratio by scaling both sides by the larger
        // ratio: from 100x50, a raw 120x55 gives ratios 1.2 and 1.1, so the result is 120x60.
        if (!e.isShiftDown() && (northDrag || southDrag) && (eastDrag || westDrag)) {
            double multiplier = Math.max((double)widthNew / initialBounds.width, (double)heightNew / initialBounds.height);
            widthNew = (int)Math.round(multiplier * initialBounds.width);
            heightNew = (int)Math.round(multiplier * initialBounds.height);
        }


        // Each resizable axis lists both its attribute forms for removal and adds one fresh value;
        // heightAtts collects the width value too, and all are applied in one setElementAttributes
        // call.
        List<Object> attributesToRemove = new ArrayList<Object>();
        MutableAttributeSet heightAtts = new AttributeSetImpl();
        if (widthResizable) {
            attributesToRemove.addAll(getWidthAttributeNames());
            heightAtts.addAttributes(widthAttributes(widthNew));
        }
        if (heightResizable) {
            attributesToRemove.addAll(getHeightAttributeNames());
            heightAtts.addAttributes(heightAttributes(heightNew));
        }
        documentModifier.setElementAttributes(element, heightAtts, attributesToRemove);

        // Only image elements broadcast, and only when a Broadcaster was passed to the
        // constructor.
        boolean broadcast =
            ElementUtils.getTag(element) == HTML.Tag.IMG && eventTarget != null;
        if (broadcast)
            eventTarget.broadcastEvent(EventFactory.createEvent(345, element));

        // The overlay shows the pointer, the new size and the change from the size at press time.
        resizeOverlay.update(dragEnd, widthNew, heightNew, widthNew - initialBounds.width, heightNew - initialBounds.height);
    }

    /**
     * The key and format depend on whether the element is a section; see sizeAttributes.
     */
    public MutableAttributeSet heightAttributes(int heightNew) {
        return sizeAttributes(element, heightNew, CSS.Attribute.HEIGHT, HTML.Attribute.HEIGHT);
    }

    public MutableAttributeSet widthAttributes(int widthNew) {
        return sizeAttributes(element, widthNew, CSS.Attribute.WIDTH, HTML.Attribute.WIDTH);
    }

    public void mouseMoved(MouseEvent e) {
        if (e.isConsumed()) return;
        if(view.getContainer() != editorPane) {
            editorPane.removeMouseMotionListener(this);
            return;
        }
        // A hover over a handle is consumed so later listeners that check isConsumed skip it.
        updateCursor(e);
        if (handleActive) e.consume();
    }

    private void updateCursor(MouseEvent e) {
        // Read-only editors get no resize cursor and no new active handle.
        if (!editorPane.getEditorState().isEditable()) return;

        final Point point = e.getPoint();
        // Every flag is cleared first, so a move off all handles leaves handleActive false.
        northDrag = false;
        eastDrag = false;
        southDrag = false;
        westDrag = false;
        handleActive = false;

        if (bounds.contains(point)) {
            int newCursor = -1;
            // Handles are tested clockwise from the top and the first match wins; in full-size
            // mode the top edge handle takes points that also lie in the top-right corner.
            if (heightResizable && topHandle.contains(point)) {
                newCursor = Cursor.N_RESIZE_CURSOR;
                northDrag = true;
            } else if (widthResizable && heightResizable && topRightHandle.contains(point)) {
                newCursor = Cursor.NE_RESIZE_CURSOR;
                northDrag = true;
                eastDrag = true;
            } else if (widthResizable && rightHandle.contains(point)) {
                newCursor = Cursor.E_RESIZE_CURSOR;
                eastDrag = true;
            } else if (widthResizable && heightResizable && bottomRightHandle.contains(point)) {
                newCursor = Cursor.SE_RESIZE_CURSOR;
                eastDrag = true;
                southDrag = true;
            } else if (heightResizable && bottomHandle.contains(point)) {
                newCursor = Cursor.S_RESIZE_CURSOR;
                southDrag = true;
            } else if (widthResizable && heightResizable && bottomLeftHandle.contains(point)) {
                newCursor = Cursor.SW_RESIZE_CURSOR;
                westDrag = true;
                southDrag = true;
            } else if (widthResizable && leftHandle.contains(point)) {
                newCursor = Cursor.W_RESIZE_CURSOR;
                westDrag = true;
            } else if (widthResizable && heightResizable && topLeftHandle.contains(point)) {
                northDrag = true;
                westDrag = true;
                newCursor = Cursor.NW_RESIZE_CURSOR;
            }

            if (newCursor != -1) {
                editorPane.setCursor(Cursor.getPredefinedCursor(newCursor));
                handleActive = true;
            }
        }


    }

    public void mousePressed(MouseEvent e) {
        if (e.isConsumed()) return;
        // The handle is checked again because a press may come without a prior move event; on a
        // handle the start point and bounds are snapshot and the press is consumed.
        updateCursor(e);
        if (!handleActive) return;

        dragStart = e.getPoint();
        initialBounds.x = bounds.x;
        initialBounds.y = bounds.y;
        initialBounds.width = bounds.width;
        initialBounds.height = bounds.height;

        e.consume();
    }

    public void mouseReleased(MouseEvent e) {
        // Any unconsumed release hides the overlay and ends the drag, whether or not a drag
        // happened.
        if (e.isConsumed()) return;
        resizeOverlay.hide();
        dragStart = null;
    }

    public final void setWidthResizable(boolean widthResizable) {
        this.widthResizable = widthResizable;
    }

    public final void disableHeightResize() {
        heightResizable = false;
    }

    public final void useFullSize() {
        fullSize = true;
    }

    public List<Object> getWidthAttributeNames() {
        return widthAttributeNames;
    }

    public List<Object> getHeightAttributeNames() {
        return heightAttributeNames;
    }

    /**
     * A section gets a CSS value with a px suffix, so 240 becomes "240px" under the CSS key; any
     * other element gets the bare "240" under the HTML key.
     */
    private static MutableAttributeSet sizeAttributes(Element element, int value, CSS.Attribute cssAttr, HTML.Attribute htmlAttr) {
        String valueStr = String.valueOf(value);
        Object key;
        if (SectionTag.isSection(element)) {
            key = cssAttr;
            valueStr += "px";
        } else {
            key = htmlAttr;
        }
        AttributeSetImpl attr = new AttributeSetImpl();
        attr.addAttribute(key, valueStr);
        return attr;
    }
}
