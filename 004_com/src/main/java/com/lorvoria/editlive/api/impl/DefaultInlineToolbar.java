package com.lorvoria.editlive.api.impl;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.ephoxaction.toolbar.InlineToolbar;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.ui.toolbar.AbstractToolbar;
import com.lorvoria.version.VersionManager;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.Element;

/**
 * Inline toolbar added as a child of the HTML pane and placed near one view. It moves again when a
 * button changes, a button property changes, or a scroll bar model changes.
 */
public class DefaultInlineToolbar extends AbstractToolbar implements InlineToolbar, ChangeListener {

    private final VersionManager versionManager;

    /**
     * The number pixels between the element and the edge of the pane (also between the top of the element and the
     * bottom of the toolbar)
     */
    public static final int SPACE_FROM_EDGE = 5;

    private static final Insets WINDOWS_CAPSULE_INSETS = new Insets(5, 5, 5, 5);
    private static final String SEGMENTED_TYPE = "segmentedTextured";

    static final Color BORDER_COLOR = Color.LIGHT_GRAY;
    static final Color BACKGROUND_COLOR = new Color(0x00f0f0f0);

    /**
     * The visible area of the editor the last time the toolbar was positioned (or null if it hasn't yet been
     * positioned)
     */
    private Rectangle editorBounds;
    Rectangle viewBounds;
    Rectangle scrollBounds;

    /**
     *  The toolbar buttons
     */
    private LorvoriaAction toolbarButtons;

    private final boolean stickToTop;

    final ELJBean bean;

    final JTextPane htmlPane;

    private final PropertyChangeListener buttonPropertyChangeListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            // adjustButtonSize itself sets the preferred size. Skipping "preferredSize" events
            // stops that change from re-entering this listener in a loop.
            if (!"preferredSize".equals(evt.getPropertyName())) {
                JButton button = (JButton) evt.getSource();
                adjustButtonSize(button);
            }
            repositionAtCurrentPoint();
        }
    };

    /**
     * Because the DefaultInlineToolbar is added as a component to the HTMLPane, using scrollbars is a bit trickier.
     * The JScrollPane has to be updated.
     */
    private final JScrollPane scrollPane;

    public DefaultInlineToolbar(ELJBean bean, JTextPane tagEditorPane, LorvoriaAction action, boolean stickTop, JScrollPane scrollPane, final ConfigItem config) {
        super(config);
        this.bean = bean;
        this.versionManager = bean.getVersionManager();
        htmlPane = tagEditorPane;
        stickToTop = stickTop;
        this.scrollPane = scrollPane;
        // init must run before addToHTMLPane, because the toolbar is only added to the pane once
        // it has components.
        init(action);
        addToHTMLPane();
        hideToolbar();
        // Clicks on the toolbar are marked consumed so that listeners which check isConsumed can
        // ignore them.
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                e.consume();
            }
        });
    }

    // -------------------------------------------------------------------------
    // Set-up stuff
    // -------------------------------------------------------------------------
    /**
     * Sets up the toolbar's buttons, cursor, layout and size.
     */
    protected void init(LorvoriaAction toolbar) {
        // The toolbar stays hidden until showToolbar. A null action leaves it empty, so
        // addToHTMLPane never adds it.
        setVisible(false);
        if (toolbar != null) {
            toolbarButtons = toolbar;
            setCursor(Cursor.getDefaultCursor());
            layoutInspector();
            setSize(getPreferredSize());
        }
    }

    // -------------------------------------------------------------------------
    // Visual stuff
    // -------------------------------------------------------------------------
    public Insets getInsets() {
        // Capsule style on Windows uses fixed 5-pixel insets instead of the inherited ones.
        return useCapsuleStyle && versionManager.isWindows() ? WINDOWS_CAPSULE_INSETS : super.getInsets();
    }

    void layoutInspector() {
        setBorder(BorderFactory.createLineBorder(BORDER_COLOR, 1));
        setBackground(BACKGROUND_COLOR);

        if (toolbarButtons != null && toolbarButtons.getSubItems() != null) {
            List<LorvoriaAction> buttons = toolbarButtons.getSubItems();
            generateToolbar(buttons);
        }
        setAppropriateLayout();
    }

    void setAppropriateLayout() {
        if (useCapsuleStyle) setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    }

    private void generateToolbar(List<LorvoriaAction> buttons) {
        // We need to keep track of whether there was a separator last; this is passed on when adding each button.
        boolean lastWasSeparator = true;
        for (LorvoriaAction action : buttons) {
            // A null entry marks a separator. It closes the current group, and that group's ends
            // are rounded first.
            if (action == null) {
                lastWasSeparator = true;
                roundEndsOfGroups(this);
                addSeparator();
            } else {
                createAndAddButton(action, lastWasSeparator);
                lastWasSeparator = false;
            }
        }
        // Round the final group too, which isn't followed by a separator.
        roundEndsOfGroups(this);
    }

    private void createAndAddButton(LorvoriaAction action, boolean lastWasSeparator) {
        JComponent component = addButtonToToolbar(this, action, lastWasSeparator, SEGMENTED_TYPE, false);
        if (component instanceof JButton) {
            JButton button = (JButton) component;
            button.addChangeListener(this);
            button.addPropertyChangeListener(buttonPropertyChangeListener);
            adjustButtonSize(button);
        }
        add(component);
    }

    private void adjustButtonSize(JButton button) {

        /**
         * This is a quick fix for making all buttons the same sizes. Actually the real
         * fix is to write a toolbar for doing inline stuff that does what ChunkyToolBar does.
         */
        LorvoriaAction action = (LorvoriaAction)button.getAction();
        action.putValue("allowtext", Boolean.TRUE);
        // The preferred size is cleared first so it is recomputed. Buttons without text then
        // become squares as tall as the toolbar; for example, a toolbar height of 24 gives 24x24.
        button.setPreferredSize(null);

        if (!action.allowsText()) {
            Dimension pref = getPreferredSize();
            button.setPreferredSize(new Dimension(pref.height, pref.height));
        }
    }

    /**
     * Recalculates the toolbar's position from the bounds of the view it was last positioned for (if it has been
     * positioned), then revalidates the toolbar.
     */
    public void repositionAtCurrentPoint() {
        // Only repositions after positionForView has stored both a view and a non-null visible
        // rect.
        if (viewBounds != null && editorBounds != null) {
            updateToolbarPosition(viewBounds);
        }
        revalidate();
    }
    /**
     * Calculates where the toolbar should be (based on the given view bounds) and places it there.
     */
    public void updateToolbarPosition(Rectangle viewBounds) {
        Rectangle visibleRect = htmlPane.getVisibleRect();
        Rectangle editorBounds = htmlPane.getBounds();

        positionForView(viewBounds, visibleRect, editorBounds);
    }

    /**
     * Positions the toolbar with respect to the view.
     * It sets the position of the toolbar and updates the {@link #editorBounds} and {@link #viewBounds} fields.
     *
     * <p>
     * The position will be calculated to not overlap the view as long as the view is fully visible.
     * If the view is cut off (either from top or bottom), it will be placed above or below that element.
     *
     * @param viewBounds   the view to be aligned with
     * @param visibleRect  the visible rect within the editor of the window
     * @param editorBounds the bounds of the editor within the whole window
     */
    public void positionForView(Rectangle viewBounds, Rectangle visibleRect, Rectangle editorBounds) {
        // The size is refreshed first because the x and y calculations read getWidth and
        // getHeight.
        setSize(getPreferredSize()); // Just in case any resizing had to happen...

        int xPos;
        int yPos;

        // With no visible rect, the toolbar goes to the pane origin.
        if (visibleRect == null) {
            xPos = 0;
            yPos = 0;
        } else {
            xPos = calculateXPosition(viewBounds, visibleRect, getWidth());
            yPos = calculateYPosition(viewBounds, visibleRect, getHeight(), editorBounds);
        }

        setLocation(xPos, yPos);
        this.viewBounds = viewBounds;
        // This field keeps the visible rect, not the editorBounds argument.
        this.editorBounds = visibleRect;
    }

    /**
     *
     * @param viewBounds    The rectangle encompassing the item on which the inline toolbar is operating
     * @param visibleRect   The rectangle defining which segment of the total view area is visible
     * @param toolbarWidth  The width of the toolbar
     * @return  The x position that the toolbar should be placed
     */
    int calculateXPosition(Rectangle viewBounds, Rectangle visibleRect, int toolbarWidth) {
        int leftEdgeOfViewport = visibleRect.x;
        int rightEdgeOfViewport = visibleRect.x + visibleRect.width;

        // Example: viewport x 0, width 500; toolbar 100; element x 450, width 200. The viewport
        // clamp gives 395, then the element range 450..550 raises it to 450. Staying inside the
        // element wins over the viewport.
        int leftEdgeOfElement = viewBounds.x;
        int rightEdgeOfElement = viewBounds.x + viewBounds.width;

        // Put toolbar directly above the element
        int xPos = viewBounds.x;

        // Make sure toolbar isn't pushed out of window's right edge
        xPos = Math.min(xPos, rightEdgeOfViewport - toolbarWidth - SPACE_FROM_EDGE);
        // Make sure toolbar doesn't overlap left edge
        xPos = Math.max(xPos, leftEdgeOfViewport + SPACE_FROM_EDGE);

        // Keep it inside the element, if possible
        int minLHS;
        int maxLHS;
        // A toolbar wider than the element must cover it. For an element at x 100, width 40, and a
        // toolbar 100 wide, the left edge must lie between 40 and 100.
        if (toolbarWidth > viewBounds.width) { // i.e. if it's wider than the element
            minLHS = rightEdgeOfElement - toolbarWidth;
            maxLHS = leftEdgeOfElement;
        } else {
            minLHS = leftEdgeOfElement;
            maxLHS = rightEdgeOfElement - toolbarWidth;
        }

        xPos = Math.min(xPos, maxLHS);
        xPos = Math.max(xPos, minLHS);

        // Always make x snap to the edge
        xPos = Math.max(xPos, SPACE_FROM_EDGE);
        return xPos;
    }

    /**
     * Calculates the appropriate y position of the toolbar.
     * The toolbar is first placed above the view (spaced by SPACE_FROM_EDGE).
     * When sticking to the top: if that is above the pane, the toolbar goes below the view, but no lower than the
     * bottom of the visible area; if it is only above the visible area, it is pushed down to the top of the visible
     * area, but no lower than the bottom of the view less the toolbar's height.
     * Otherwise, if that is above the pane, the toolbar goes below the view.
     * Finally, the toolbar is kept inside the pane's height.
     *
     * @param viewBounds   A rectangle describing where the view is WRT to the editor bounds
     * @param visibleRect  A rectangle describing what of the editor is visible to the user
     * @param toolbarHeight  The height of the toolbar
     * @param editorBounds   The client coordinates of htmlPane's bounds
     * @return yPos
     */
    int calculateYPosition(Rectangle viewBounds, Rectangle visibleRect, int toolbarHeight, Rectangle editorBounds) {
        int yPos;
        int maxY;
        int minY;

        // First draw it above the content
        yPos = viewBounds.y - SPACE_FROM_EDGE - toolbarHeight;

        if (stickToTop) {
            // There is no room above the view within the pane, so the toolbar goes below the view.
            // It is held no lower than the visible bottom, even if that makes it overlap the view.
            if (yPos < 0) {
                maxY = visibleRect.y + visibleRect.height - SPACE_FROM_EDGE - toolbarHeight;
                minY = viewBounds.y + viewBounds.height + SPACE_FROM_EDGE;

                yPos = Math.min(minY, maxY);
            } else {
                // The toolbar fits in the pane but sits above the visible area. It is pulled down
                // to the visible top, but no lower than the view's bottom minus the toolbar
                // height.
                minY = visibleRect.y + SPACE_FROM_EDGE;
                maxY = viewBounds.y + viewBounds.height - toolbarHeight;

                if (yPos < minY) {
                    yPos = Math.min(minY, maxY);
                }
            }
        } else { // Don't stick to the Top (ie just push it out of the way)
            if (yPos < 0) {
                yPos = viewBounds.y + viewBounds.height + SPACE_FROM_EDGE;
            }
        }

        // Ensure that the toolbar doesn't hang off the bottom
        maxY = editorBounds.height - toolbarHeight - SPACE_FROM_EDGE;
        yPos = Math.min(yPos, maxY);
        yPos = Math.max(yPos, SPACE_FROM_EDGE); // Always snap a negative y to the top of the pane
        return yPos;
    }

    /**
     * @return the bounds that this toolbar wants to be displayed in (so that scrolling will be done)
     */
    public Rectangle getBoundsForScrolling() {
        // Reuses the scrollBounds rectangle. For bounds (50,40,100,20) and visible x 0, the result
        // is (0,35,110,30).
        scrollBounds = getBounds(scrollBounds);
        if (viewBounds != null) {
            scrollBounds.x = Math.min(htmlPane.getVisibleRect().x, getX() - SPACE_FROM_EDGE);
        }
        scrollBounds.y -= SPACE_FROM_EDGE;
        scrollBounds.height += 10;
        scrollBounds.width += 10;
        return scrollBounds;
    }

    private void addToolbarIfJava14() {
        if (versionManager.isJava4()) addToHTMLPane();
    }

    public void addToHTMLPane() {
        // A toolbar with no components is never added to the pane.
        if (htmlPane != null && getComponentCount() > 0) htmlPane.add(this);
    }

    public void hideToolbar() {
        // Hiding runs later on the event thread, after any show still queued. Scroll listeners
        // are removed so that a hidden toolbar stops repositioning.
        SwingUtilities.invokeLater(new Runnable() { public void run() {
            if (htmlPane != null) removeScrollListener();
            setVisible(false);
        }});
    }

    public void showToolbar() {
        // Scroll tracking starts only when there is a view to follow.
        if (viewBounds != null) addScrollListener();
        if (htmlPane != null && viewBounds != null) {
            updateToolbarPosition(viewBounds);
            addToolbarIfJava14();
        }
        // Deferred so that scrolling and showing happen after positioning. The toolbar is shown
        // only if viewBounds is still non-null when this runs.
        SwingUtilities.invokeLater(new Runnable() { public void run() {
            if (htmlPane != null) htmlPane.scrollRectToVisible(getBoundsForScrolling());
            if (viewBounds != null) setVisible(true);
        }});
    }

    public void updateBounds(Element elem) {
        // A null element, or one with no view allocation, leaves viewBounds null. That keeps the
        // toolbar hidden and stops repositioning.
        this.viewBounds = elem == null ? null : getBounds(elem);
    }

    private Rectangle getBounds(final Element elem) {
        final Shape viewAllocation = bean.getViewManager().getViewAllocationFor(elem);
        return viewAllocation == null ? null : viewAllocation.getBounds();
    }

    // Repositions the toolbar when a button or a scrollbar model changes (e.g. after scrolling).
    public void stateChanged(ChangeEvent e) {
        // Deferred to the event thread so that the change is complete before the position is
        // recalculated.
        SwingUtilities.invokeLater(new Runnable() { public void run() { repositionAtCurrentPoint(); } });
    }

    public void addScrollListener() {
        if (scrollPane != null) {
            // The same listener goes on both scroll bar models, once however often the toolbar is
            // shown; removeScrollListener must take it off both.
            removeScrollListener();
            scrollPane.getVerticalScrollBar().getModel().addChangeListener(this);
            scrollPane.getHorizontalScrollBar().getModel().addChangeListener(this);
        }
    }

    public void removeScrollListener() {
        if (scrollPane != null) {
            scrollPane.getVerticalScrollBar().getModel().removeChangeListener(this);
            scrollPane.getHorizontalScrollBar().getModel().removeChangeListener(this);
        }
    }

    void addSeparator() {
        // Only Windows capsule style draws a 4-pixel gap. Elsewhere a separator adds nothing but
        // still ends a group.
        if (useCapsuleStyle && versionManager.isWindows()) {
            add(Box.createHorizontalStrut(4));
        }
    }
}
