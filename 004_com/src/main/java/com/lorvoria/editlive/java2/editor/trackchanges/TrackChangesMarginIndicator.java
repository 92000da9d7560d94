package com.lorvoria.editlive.java2.editor.trackchanges;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.operation.Operation;
import com.lorvoria.editlive.java2.editor.operation.OperationEvent;
import com.lorvoria.editlive.java2.editor.operation.OperationListener;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.editor.ui.toolbar.AbstractToolbar;
import com.lorvoria.editlive.util.core.TrackChangesUtils;
import com.lorvoria.editlive.util.core.VersionUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

/**
 * Renders margin indicators for each TrackChange found in the editor.
 */
public class TrackChangesMarginIndicator extends JLabel implements OperationListener, ActionListener {
    /**
     * Debug-level log for operations whose range cannot be mapped to view coordinates.
     */
    private static final Log log = LogFactory.getLog(TrackChangesMarginIndicator.class);
    static final Color LINE_COLOR = Color.black;

    /**
     * Visual element constants:
     * WIDTH of lines to paint
     * INDENT of lines to paint
     * MARGIN width to allocate
     */
    static final int LINE_WIDTH = 2;
    static final int LINE_INDENT = 5;
    protected static final int MARGIN_WIDTH = 10;

    /**
     * Collection of TrackChangesMarginLine instances.
     */
    protected List _marginPointsList = new LinkedList();

    /**
     * HTML pane being monitored
     */
    HTMLPane _htmlPane;

    /**
     * Its lock is held while iterating its operations during a refresh.
     */
    private final OperationManager _operationManager;

    /**
     * Indicates whether the first call to paint has been made.
     */
    private boolean _firstPaint;

    /**
     * Update the rendering info and repaint.
     */
    private final Runnable _cacheUpdater = new Runnable() {
        // Runs on the event thread through invokeLater, and once directly from installHTMLPane.
        // The pane may have been uninstalled since scheduling, so null is checked here. Only the
        // strip matching the pane's visible rectangle is repainted. This relies on the margin
        // sharing the pane's vertical coordinates, since its height is taken from the pane.
        public void run() {
            if (null == _htmlPane) return;
            refreshMarginPoints();
            Rectangle r = _htmlPane.getVisibleRect();
            repaint(0, r.y, getWidth(), r.height);
        }
    };

    public TrackChangesMarginIndicator(final OperationManager operationManager, ConfigItem config) {
        _operationManager = operationManager;

        /**
         * Our own background colour is only applied on Windows when the Lorvoria look and feel
         * is configured.
         */
        if (VersionUtils.IS_WINDOWS && AbstractToolbar.getConfigUseLorvoriaLookAndFeel(config)) {
            setBackground(new Color(0xe0dfe3));
        }

        // An empty string, unlike null, registers with the tooltip manager so
        // getToolTipText(MouseEvent) is consulted.
        setToolTipText("");  // turn on tooltip support
        // Opaque so the label fills its background, including the colour set above.
        setOpaque(true);
    }

    /**
     * Install the <code> HTMLPane </code> whose tracked changes are marked in this margin.
     *
     * @param htmlPane HTMLPane to use.
     */
    public void installHTMLPane(HTMLPane htmlPane) {
        _htmlPane = htmlPane;
        // A null pane throws here. This component becomes the pane's validate listener, and
        // actionPerformed then schedules a refresh.
        _htmlPane.setValidateListener(this);
        setSize(getPreferredSize());
        // Builds the lines at once on the calling thread rather than queueing.
        _cacheUpdater.run();
    }

    /**
     * Uninstall this HTMLPane.
     */
    public void uninstallHTMLPane() {
        // Width drops to zero but the height is kept. Refreshes still queued return early because
        // the pane is now null, and the pane no longer schedules new ones.
        if (_htmlPane != null) {
            _htmlPane.setValidateListener(null);
            _htmlPane = null;
            setSize(0, getHeight());
        }
    }

    /**
     * Get the preferred size of this component
     */
    public Dimension getPreferredSize() {
        // Width is fixed and height follows the pane, so line y values taken from the pane's
        // modelToView land at the same height here.
        return (_htmlPane != null) ? new Dimension(MARGIN_WIDTH, _htmlPane.getHeight())
                                   : new Dimension(0, 0);
    }

    /**
     * Paint margin indicator lines.
     */
    public void paint(Graphics g) {
        super.paint(g);

        // no HTMLPane yet, so no point rendering anything
        if (_htmlPane == null) {
            return;
        }

        // The first paint only queues a refresh. The lines it builds show up on the following
        // repaint.
        if (!_firstPaint) {
            _firstPaint = true;
            updateRenderingInfo();
        }

        // order of these two operations matters:
        paintBackground(g);
        // The background fill covers the visible strip, so lines painted before it would be
        // hidden.
        paintLines(g);
    }

    /**
     * Paint the lines for the margin.
     */
    void paintLines(Graphics g) {
        g.setColor(LINE_COLOR);
        for (Iterator i = _marginPointsList.iterator(); i.hasNext();) {
            TrackChangesMarginLine line = (TrackChangesMarginLine)i.next();
            // Each line occupies x 5 to 6 of the 10-pixel margin.
            g.fillRect(LINE_INDENT, line.getTop(), LINE_WIDTH, line.getHeight());
        }
    }

    /**
     * Paint the background of the margin.
     */
    void paintBackground(Graphics g) {
        // Only the visible part of the margin is filled. paint has already ensured the pane is
        // set.
        Rectangle r = _htmlPane.getVisibleRect();
        g.setColor(getBackground());
        g.fillRect(0, r.y, getWidth(), r.height);
    }

    /**
     * Loop through each operation, and create markers for it.  The markers
     * generated are placed in a simplified y1 - y2 form.  Only tracks the top
     * and bottom points of the marker object.
     *
     * Important: this method is called in the editor thread, managed by invokeLater
     */
    protected synchronized void refreshMarginPoints() {
        // clear out the old margin points
        _marginPointsList.clear();

        // The list is rebuilt from scratch on every refresh, with one pass over all operations.
        synchronized (_operationManager) {
            for (Iterator i = _operationManager.getOperations().iterator(); i.hasNext();) {
                Operation op = (Operation)i.next();
                updateMarkersForOperation(op);
            }
        }
    }

    /**
     * Add Markers
     * @param op
     */
    void updateMarkersForOperation(Operation op) {
        try {
            // no markers for operations reaching beyond the end of the document
            if (op.getEndAffectedRange() > _htmlPane.getLorvoriaDocument().getLength()) {
                return;
            }

            Rectangle startRect = _htmlPane.modelToView(op.getStartAffectedRange());
            // For a range 10 to 15, positions 10 and 14 are mapped, giving the first and last
            // characters' rectangles.
            Rectangle endRect = _htmlPane.modelToView(op.getEndAffectedRange() - 1);

            // If we cannot retrieve either the start or end rectangle here, there is no
            // point adding a margin line for this operation
            if (startRect == null || endRect == null) {
                return;
            }

            // The line runs from the top of the start rectangle to the bottom of the end
            // rectangle.
            TrackChangesMarginLine newMarkerPoint = TrackChangesMarginLine.generateLine(startRect, endRect);

            // skip lines in the same position as an existing entry
            if (_marginPointsList.contains(newMarkerPoint)) {
                return;
            }

            boolean addLine = true;

            // Attempt to update all markers with the new marker info.  This may result
            // in only one marker being needed for a large range of changes.
            for (Iterator i = _marginPointsList.iterator(); i.hasNext();) {
                TrackChangesMarginLine markerPoint = (TrackChangesMarginLine)i.next();
                // Only the first intersecting line absorbs the new one.
                if (markerPoint.intersectsLine(newMarkerPoint)) {
                    // merge the lines together
                    mergeLines(markerPoint, newMarkerPoint);
                    addLine = false;
                    break;
                }
            }

            // add a new line to the list
            if (addLine) {
                _marginPointsList.add(newMarkerPoint);
            }
        } catch (BadLocationException e) {
            // bad location in document - log debugging info
            int length = _htmlPane.getLorvoriaDocument().getLength();
            // The failing operation is skipped; the remaining operations are still processed.
            log.debug("doc length was " + length + ", Unable to add markers for operation " +
                      op, e);
        }
    }

    /**
     * Modify the line1 point information to reflect a merged line.  Only y info must be altered.
     */
    private void mergeLines(TrackChangesMarginLine markerPoint, TrackChangesMarginLine newMarkerPoint) {
        // Lines 10–30 and 25–50 become 10–50. x stays 0.
        markerPoint.setLine(0, Math.min(markerPoint.getY1(), newMarkerPoint.getY1()),
                            0, Math.max(markerPoint.getY2(), newMarkerPoint.getY2()));
    }

    /**
     * Someone has modified the document.
     */
    public void operationChangeEvent(OperationEvent event) {
        // May arrive off the event thread; the refresh itself is moved onto it.
        updateRenderingInfo();
    }

    /**
     * Schedule a refresh of the margin lines on the event thread.
     */
    private void updateRenderingInfo() {
        // Each call queues its own run, so a burst of events causes several full rebuilds.
        SwingUtilities.invokeLater(_cacheUpdater);
    }

    /**
     * Return tooltip text if mouse is hovering over a TrackChange.
     */
    public String getToolTipText(MouseEvent event) {
        int eventLoc = event.getY();
        TrackChangesMarginLine trackChangesMarginLine = locationInRenderedLines(eventLoc);

        // not hovering over a track change line, don't return tooltip text
        if (trackChangesMarginLine == null) {
            return super.getToolTipText(event);
        }

        // Model positions at the left and right edges of the pane at the mouse height bound the
        // text line under the pointer.
        int lineStart = _htmlPane.viewToModel(new Point(0, eventLoc));
        int lineEnd = _htmlPane.viewToModel(new Point(_htmlPane.getWidth(), eventLoc));

        // widen the range by one position on each side
        Collection ops = _operationManager.getOperationsToRenderInRange(lineStart - 1, lineEnd + 1);

        return TrackChangesUtils.getTooltip(ops);
    }

    /**
     * Determine whether current event's location falls inside any of the rendered lines.  If so,
     * return the TrackChangesMarginLine that it was found in, otherwise null.
     */
    TrackChangesMarginLine locationInRenderedLines(int yLoc) {
        for (Iterator i = _marginPointsList.iterator(); i.hasNext();) {
            TrackChangesMarginLine marginPoint = (TrackChangesMarginLine)i.next();
            // Both ends are inclusive: top 10 with height 20 matches y 10 through 30. The first
            // match wins.
            if (marginPoint.getTop() <= yLoc && marginPoint.getTop() + marginPoint.getHeight() >= yLoc) {
                return marginPoint;
            }
        }
        return null;
    }

    /**
     * Fired through the pane's validate listener registration.
     */
    public void actionPerformed(ActionEvent e) {
        updateRenderingInfo();
    }
}
