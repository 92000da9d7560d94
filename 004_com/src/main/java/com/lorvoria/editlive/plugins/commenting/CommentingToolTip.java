package com.lorvoria.editlive.plugins.commenting;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.view.LorvoriaEditorPane;
import com.lorvoria.editlive.view.ViewManager;
import com.lorvoria.version.VersionManager;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Area;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Inside this class you will find how the tooltip/editbox can be modified. The editbox
 * is contained inside the class CommentingPanel.
 */
public class CommentingToolTip extends MouseAdapter implements EventListener, MouseMotionListener {
    
    private static final Log log = LogFactory.getLog(CommentingToolTip.class);
    
    /**
     * Milliseconds the pointer must rest on commented text before the tooltip appears; each move
     * over a comment restarts this wait.
     */
    private static final int TOOLTIP_DELAY = 1000;
    
    /** Padding around tooltip. */
    static final int PIXELS_BETWEEN_TEXT_AND_TOOLTIP = 10;

    protected LorvoriaEditorPane htmlPane;
    
    private final ViewManager viewManager;
    
    private final HTML.Tag commentTag;
    
    /**
     * Hover tasks run on this timer's thread and hand the real work back to Swing with
     * invokeLater. A cancelled java.util.Timer accepts no new tasks, so it is replaced after every
     * cancel.
     */
    protected Timer toolTipTimer = new Timer();
    
    protected ShowToolTipTask toolTipTask;
    
    /** Point in the editor pane where the mouse was when the tooltip was scheduled. */
    protected Point mousePoint;
    
    /** Panel which displays commenting data. */
    protected CommentingPanel panel;
    
    /** Store for comments. */
    private final CommentingStore commentingStore;

    /** A manager who can retrieve usernames */
    private final UsernameManager usernameManager;
    
    /** Point where tooltip should be moved to. */
    Point pointForTooltip;
    
    DockingManager dockingManager;
    
    private final boolean licensed;
    
    private final VersionManager versionManager;

    /**
     * Create a tool tip for the commenting plugin.
     * 
     * @param commentingStore the base store for all comments.
     * @param htmlPane the currently displayed document
     * @param viewManager The manager of the views in the document.
     * @param commentTag The tag for the lorvoria comments attribute in the html document.
     * @param usernameManager a manager to get the username from.
     * @param licensed whether commenting is licensed; passed on to the commenting panel.
     * @param versionManager Gives access to information about the Java version */
    public CommentingToolTip(CommentingStore commentingStore, LorvoriaEditorPane htmlPane,
            ViewManager viewManager, HTML.Tag commentTag, UsernameManager usernameManager, boolean licensed,
            VersionManager versionManager) {
        this.htmlPane = htmlPane;
        this.viewManager = viewManager;
        this.commentTag = commentTag;
        this.commentingStore = commentingStore;
        this.usernameManager = usernameManager;
		this.licensed = licensed;
		this.versionManager = versionManager;
        
        // Gives panel a value before any tooltip exists, so the mouse handlers can query it. A
        // JPanel starts visible, so it is hidden: no tooltip is showing yet.
        panel = new CommentingPanel();
        panel.setVisible(false);

        // Must follow the field assignments: DockingManager registers a listener on the commenting
        // store, which it reads back through this object.
        createDockingManager();
    }
    
    /** @PostCondition this.dockingManager != null*/
    void createDockingManager() {
        dockingManager = new DockingManager(false, htmlPane, new RemoveToolTipAdapter(this));
    }

    public void raiseEvent(TextEvent event) {
        if (event.getActionCommand() == 3 || event.getActionCommand() == 2) {
            // The rebuild runs on the Swing thread. Only a panel that is showing is replaced, at
            // the same spot, by one listing the comments in the store's current range.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (panel.isVisible()) {
                        Point oldLocation = panel.getLocation();
                        removeToolTip();

                        panel = createPanel(commentingStore.getStart(), commentingStore.getEnd());

                        addToolTipToPaneAndDisplayIt(oldLocation);
                    }
                }
            });
        }
    }
    
    CommentingPanel createPanel(int selectionStart, int selectionEnd) {
        List<CommentData> list = commentingStore.getCommentsOnSelectedText(selectionStart, selectionEnd);
        return new CommentingPanel(commentingStore, list, usernameManager.getUsername(), dockingManager, licensed);
    }

    /** Show the permanent tooltip (panel) for the current selection. */
    protected void showPermanentToolTipAtSelection() {
        // A pending hover task must not pop up over the tooltip shown here, so it is cancelled
        // along with its timer.
        if (toolTipTask != null) {
            toolTipTask.cancel();
        }
        toolTipTimer.cancel();
        toolTipTimer = new Timer();
        // Anchored at the end of the selection rather than the mouse, and docked.
        showToolTip(false, true);
    }

    protected void showToolTip() {
        // showToolTip acts only while undocked, so whenever it has an effect this passes false.
        showToolTip(true, dockingManager.isDocked());
    }
    
    /**
     * Removes the panel if it is visible and creates a new, hidden panel for the comments
     * in the given range.
     */
    protected void setupToolTip(int selectionStart, int selectionEnd) {
        if (panel != null && panel.isVisible()) {
            removeToolTip();
        }
        panel = createPanel(selectionStart, selectionEnd);
        // Stays hidden until it is added to the pane, sized and positioned.
        panel.setVisible(false);
    }
    
    /**
     * Shows the tooltip for the derived comment range unless it is already shown for that range
     * or the current tooltip is docked.
     * @param useMousePositionForTooltip if the mouse position rather than the selection is used.
     * @param shouldBeDocked if the created tooltip should be docked or not.
     */
    protected synchronized void showToolTip(boolean useMousePositionForTooltip, boolean shouldBeDocked) {
        try {
            int[] bounds = deriveCommentSelectionAndToolTipPoint(useMousePositionForTooltip);
            
            // Skipped when a visible tooltip already covers a range containing this one. A docked
            // tooltip is never replaced.
            if (!toolTipIsVisible(bounds) && !dockingManager.isDocked()) {
                dockingManager.setDocked(shouldBeDocked);
                // Later hover checks and rebuilds read this stored range, not the bounds passed to
                // setupToolTip.
                commentingStore.updateStartAndEnd(bounds[0], bounds[1]);
                setupToolTip(bounds[0], bounds[1]);
                addToolTipToPaneAndDisplayIt(pointForTooltip);
            }
        } catch (BadLocationException e) {
            log.debug("Unable to determine the location for the comment tooltip using the selection.", e);
        }
    }

    /**
     * Order matters. The panel is sized before setToolTipLocation, which needs its width and
     * height to keep it on screen, and it is made visible only once placed.
     */
    void addToolTipToPaneAndDisplayIt(Point location) {
        htmlPane.add(panel);
        // Z-order index 0 puts the panel on top of the pane's other children, so it paints over
        // them.
        if (versionManager.isJava5OrAbove()) {
            setComponentZOrder(); //TODO: Could not use setComponentZOrder directly because of the JDK1.4. So we should find a way to not use reflection here.
        }
        panel.setSize(panel.getPreferredSize());
        setToolTipLocation(location);
        panel.setVisible(true);
    }

    void setComponentZOrder() {
        try {
            // Looked up reflectively, so there is no compile-time link to
            // Container.setComponentZOrder.
            Class c = htmlPane.getClass();
            Class[] cs = {Component.class, int.class};
            Method method = c.getMethod("setComponentZOrder", cs);
            invokeMethod(method);
        } catch (Exception e) {
            // the z-order is best effort only
            log.debug("Unable to invoke setComponentZOrder via reflection", e);
        }
    }

    void invokeMethod(Method method) throws IllegalAccessException, InvocationTargetException {
        method.invoke(htmlPane, panel, Integer.valueOf(0));
    }
    
    /**
     * Returns true if the panel is visible and the given range (start, end) lies inside the
     * range held by the commenting store.
     */
    boolean toolTipIsVisible(int[] bounds) {
        return panel.isVisible() && derivedSelectionInsideCommentingStoreSelection(bounds);
    }

    boolean derivedSelectionInsideCommentingStoreSelection(int[] bounds) {
        // Containment is inclusive. A store range [5, 20] covers [5, 20] and [8, 12], but not [4,
        // 12].
        return commentingStore.getStart() <= bounds[0] && commentingStore.getEnd() >= bounds[1];
    }
    
    /**
     * Derives the comment range either from the mouse position or from the current selection
     * and sets <code>pointForTooltip</code> accordingly.
     * @return [start, end] of the derived range
     */
    protected int[] deriveCommentSelectionAndToolTipPoint(boolean useMousePositionForTooltip) throws BadLocationException {
        int[] bounds;
        if (useMousePositionForTooltip) {
            // The range is that of the comment under the mouse, and the tooltip is anchored at the
            // mouse point itself.
            bounds = getBoundsForPoint(mousePoint);
            pointForTooltip = mousePoint;
        } else {
            bounds = new int[2];
            bounds[0] = htmlPane.getSelectionStart();
            bounds[1] = htmlPane.getSelectionEnd();
            pointForTooltip = calculatePointForTooltipUsingEndOfSelection(bounds[1]);
        }
        
        return bounds;
    }

    private int[] getBoundsForPoint(Point point) {
        int position = htmlPane.viewToModel(point);
        return commentingStore.getBounds(position, position);
    }

    /**
     * Returns the bottom right corner of <code>htmlPane.modelToView(selectionEnd - 1)</code>.
     */
    Point calculatePointForTooltipUsingEndOfSelection(int selectionEnd) throws BadLocationException {
        // selectionEnd - 1 is the last selected character. For a selection [10, 15], the anchor is
        // the box of offset 14.
        Rectangle modelToView = htmlPane.modelToView(selectionEnd - 1);
        return calculatePointForToolTip(modelToView);
    }

    Point calculatePointForToolTip(Rectangle modelToView) {
        // The bottom right corner, truncated to int. A box at (40, 100) of size 7x16 gives (47,
        // 116).
        return new Point((int) modelToView.getMaxX(), (int) modelToView.getMaxY());
    }
    
    /**
     * Removes a visible, undocked tooltip when the mouse is outside both the commented text
     * and the (padded) tooltip area.
     */
    protected void removeToolTipIfRequired(MouseEvent e) {
        // Only an undocked tooltip is removed by mouse movement.
        if (panel.isVisible() && !dockingManager.isDocked() && !mouseInTooltipVisibleArea(e)) {
            removeToolTip();
        }
    }

    private boolean mouseInTooltipVisibleArea(MouseEvent e) {
        // Mouse coordinates and panel location are both in pane coordinates, since the panel is a
        // child of the pane.
        Area all = calculateToolTipPlusSelectionBounds();
        return all.contains(e.getX(), e.getY());
    }

    Area calculateToolTipPlusSelectionBounds() {
        Rectangle toolTipBounds = calculateToolTipBounds();
        expandToolTipBounds(toolTipBounds);
        
        Area all = calculateSelectionBounds(commentingStore.getStart(), commentingStore.getEnd());
        if (all == null) {
            all = new Area(toolTipBounds);
        } else {
            all.add(new Area(toolTipBounds));
        }
        return all;
    }

    /**
     * Unites the view allocations from start through end, so the pointer can cross several lines
     * of commented text without the tooltip closing.
     */
    Area calculateSelectionBounds(int start, int end) {
        Area all = new Area(viewManager.getViewAllocationAt(start));
        
        View viewAt = viewManager.getViewAt(start);
        if (viewAt.getEndOffset() >= commentingStore.getEnd()) {
            all.add(new Area(viewManager.getViewAllocationAt(end).getBounds()));
        }
        
        View nextView;
        // Walks views by their end offsets and stops once a view ends after end.
        for (; viewAt.getEndOffset() <= end; viewAt = nextView) {
            Rectangle viewAlloc = viewManager.getViewAllocationFor(viewAt).getBounds();
            all.add(new Area(viewAlloc));
            
            nextView = viewManager.getViewAt(viewAt.getEndOffset());
            if (nextView.getStartOffset() <= viewAt.getStartOffset()) {
                // make sure we always get bigger. (if there are no more views, the end point will stay the same)
                break; 
            }
        }
        
        return all;
    }

    Rectangle calculateToolTipBounds() {
        return new Rectangle(panel.getLocation(), panel.getSize());
    }

    void expandToolTipBounds(Rectangle bounds) {
        // Pads 10 px on every side, clamping x and y at 0. A tooltip at (5, 50) of size 100x40
        // becomes (0, 40) of size 120x60.
        bounds.x = Math.max(bounds.x - PIXELS_BETWEEN_TEXT_AND_TOOLTIP, 0);
        bounds.y = Math.max(bounds.y - PIXELS_BETWEEN_TEXT_AND_TOOLTIP, 0);
        bounds.height += PIXELS_BETWEEN_TEXT_AND_TOOLTIP * 2;
        bounds.width += PIXELS_BETWEEN_TEXT_AND_TOOLTIP * 2;
    }

    /**
     * Unpadded, unlike the hover area.
     */
    boolean isPointInToolTipBounds(int x, int y) {
        Rectangle toolTipBounds = calculateToolTipBounds();
        return toolTipBounds.contains(x, y);
    }
    
    public void mouseDragged(MouseEvent e) {
        // Noop
    }

    public void mouseMoved(MouseEvent e) {
        Point p = e.getPoint();

        Element el = getElementFromPoint(p);
        if (el == null) {
            removeToolTipIfRequired(e);
            return;
        }
        AttributeSet attr = el.getAttributes();
        // The visible tooltip is checked first. Moving onto other commented text can therefore
        // close it and then schedule a new one.
        if (panel.isVisible()) {
            removeToolTipIfRequired(e);
        }

        // Only a comment attribute that is itself an AttributeSet counts; null or any other value
        // schedules nothing.
        Object comment = attr.getAttribute(commentTag);
		if (comment instanceof AttributeSet) {
            scheduleToolTipToShow(p, TOOLTIP_DELAY);
        }
    }

    void scheduleToolTipToShow(Point p, int delay) {
        if (toolTipTask != null) {
            toolTipTask.cancel();
            htmlPane.removeMouseMotionListener(toolTipTask._outOfBoundsListener);
        }
        
        doSchedule(p, delay);
    }

    void doSchedule(Point p, int delay) {
        mousePoint = p;
        toolTipTask = new ShowToolTipTask(p);
        toolTipTimer.schedule(toolTipTask, delay);
    }

    Element getElementFromPoint(Point point) {
        HTMLDocument doc = (HTMLDocument) htmlPane.getDocument();
        int pos = htmlPane.viewToModel(point);
        // Returns the leaf element at pos, whose attributes carry the comment tag.
        return doc.getCharacterElement(pos);
    }

    /**
     * @PostCondition(IF the panel is visible
     *              THEN the panel is not visible and was removed from the html pane. )
     */
    protected void removeToolTip() {
        if (panel.isVisible()) {
            panel.setVisible(false);
            htmlPane.remove(panel);
        }
    }

    /**
     * Places the panel below the given point, moving it to the left or above the point when it
     * would otherwise extend past the visible area of the html pane.
     */
    protected void setToolTipLocation(Point p) {
        // Example: point (300, 200), panel 150x80, visible rect (0, 0, 400, 250). Then x = 300 -
        // 150 = 150, and y = 210 - 80 - 20 = 110, putting the panel's bottom 10 px above the
        // point.
        int toolTipX = p.x;
        int toolTipY = p.y + PIXELS_BETWEEN_TEXT_AND_TOOLTIP;

        Rectangle viewport = htmlPane.getVisibleRect();
        int rightOfViewport = viewport.x + viewport.width;
        if (toolTipX + panel.getWidth() >= rightOfViewport) {
            toolTipX = Math.max(toolTipX - panel.getWidth(), 0);
        }

        int bottomOfViewport = viewport.y + viewport.height;
        if (toolTipY + panel.getHeight() >= bottomOfViewport) {
            toolTipY = Math.max(toolTipY - panel.getHeight() - 2 * PIXELS_BETWEEN_TEXT_AND_TOOLTIP, 0);
        }
        
        panel.setLocation(toolTipX, toolTipY);
    }
    
    /** A task to show the tooltip. */
    class ShowToolTipTask extends TimerTask {
        
        OutOfCommentBoundsListener _outOfBoundsListener;

        Point _taskPoint;
        
        Area _originalBounds;
        

        public ShowToolTipTask(Point p) {
            // Bounds are taken when the task is scheduled, so the listener can cancel it if the
            // mouse leaves the comment before the delay ends.
            determineOriginalBounds(p);
            
            _taskPoint = p;
            
            _outOfBoundsListener = new OutOfCommentBoundsListener(_originalBounds);
            htmlPane.addMouseMotionListener(_outOfBoundsListener);
        }

        /** @PostCondition(_originalBounds has been derived from the selection bounds) */
        protected void determineOriginalBounds(Point p) {
            try {
                mousePoint = p;
                final int[] bounds = deriveCommentSelectionAndToolTipPoint(true);
                _originalBounds = calculateSelectionBounds(bounds[0], bounds[1]);
            } catch (BadLocationException e) {
                // An empty Area contains no point, so the first mouse move cancels the task.
                _originalBounds = new Area();
                log.debug("Could not get original selection for comment.");
            }
        }

        public void run() {
            // Runs on the timer thread. The listener is removed here and the showing is handed to
            // the Swing thread.
            htmlPane.removeMouseMotionListener(_outOfBoundsListener);
            SwingUtilities.invokeLater(new PluginShowTooltip(_taskPoint));
        }
        
    }
    
    class PluginShowTooltip implements Runnable {

        private final Point _point;

        public PluginShowTooltip(Point point) {
            _point = point;
        }

        public void run() {
            // showToolTip reads mousePoint, so it is reset to this task's point.
            mousePoint = _point;
            if(showToolTipForSelection()) {
                showToolTip();
            }
        }

        boolean showToolTipForSelection() {
            int[] bounds = getBoundsForPoint(_point);
            int selectionStart = htmlPane.getSelectionStart();
            int selectionEnd = htmlPane.getSelectionEnd();
            int[] selectionBounds = commentingStore.getBounds(selectionStart, selectionEnd);
            // An empty selection always shows the hover tooltip. Otherwise it shows only when the
            // hovered comment reaches outside the selection's comment range: selection [10, 30]
            // and hover [12, 20] show nothing.
            return selectionStart == selectionEnd || selectionBounds[0] > bounds[0] || selectionBounds[1] < bounds[1];
        }
        
    }

    /**
     * Listener for mouse motion that will cancel the current tooltip task if the mouse moves out of the original bounds.
     */
    class OutOfCommentBoundsListener extends MouseMotionAdapter {
        private final Area _originalBounds;

        public OutOfCommentBoundsListener(Area originalBounds) {
            _originalBounds = originalBounds;
        }
        
        public void mouseMoved(MouseEvent e) {
            // Leaving the original comment area drops this listener and cancels the pending task
            // on the Swing thread.
            if (!_originalBounds.contains(e.getPoint().x, e.getPoint().y)) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        htmlPane.removeMouseMotionListener(OutOfCommentBoundsListener.this);
                        if (toolTipTask._outOfBoundsListener == OutOfCommentBoundsListener.this) {
                            toolTipTask.cancel();
                        }
                    }
                });
            }
        }
        
    }
    
    protected CommentingPanel getPanel() {
        return panel;
    }

    protected CommentingStore getCommentingStore() {
        return commentingStore;
    }

    public void requestFocus() {
        panel.requestFocus();
    }
}
