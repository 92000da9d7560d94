/*
 * A panel of toolbar buttons, added as a child of the text pane, that is moved with setLocation to
 * sit just above or below a target rectangle of text. updateBounds or setBounds records the
 * target. When a target is set, showToolbar computes the location with positionAt and attaches
 * scroll-bar listeners. It then posts a task that scrolls the toolbar's area into view and makes
 * the toolbar visible. hideToolbar posts a task that detaches the listeners and hides the panel.
 * While the listeners are attached, every scroll change calls repositionAtCurrentPoint, which
 * recomputes the location against the stored target.
 */
package com.lorvoria.editlive.api.toolbar;

import com.lorvoria.editor.tasks.EditorDispatch;
import com.lorvoria.editlive.common.EditLiveUtils;
import com.lorvoria.editlive.ephoxaction.toolbar.InlineToolbar;
import com.lorvoria.editlive.java2.editor.direction.TextDirection;
import com.lorvoria.editlive.settings.EditorConfig;
import com.lorvoria.editlive.util.core.NullChecks;
import com.lorvoria.editlive.util.ui.DialogUtils;
import com.lorvoria.editlive.view.ViewInfo;
import com.lorvoria.editlive.view.ViewManager;
import com.lorvoria.functional.function.Consumer;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.functional.core.Task;
import com.lorvoria.components.ComponentFactory;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * Represents a Toolbar which positions itself so that it appears near a certain region of text in an edit area.
 */
public final class FloatingToolbar extends JPanel implements InlineToolbar {

    /**
     * Selects the positionAt branch that also keeps the toolbar inside the visible rectangle. With
     * either value, the toolbar goes above the target unless that spot would lie above the y
     * offset.
     */
    private final boolean preferAbove;
    private final JTextPane textPane;
    private final ViewManager viewManager;
    private final EditorConfig editorConfig;
    /**
     * Read on every positionAt call. The above placement is rejected when it falls under this
     * value, and the final clamp keeps y at least 5 plus this value.
     */
    private final Supplier<Integer> yOffsetSupplier;
    /**
     * Created with its listener detached. It is attached in showToolbar and detached by the task
     * hideToolbar posts, with listening tracking which state it is in.
     */
    private final ScrollBarListener scrollListener;
    /**
     * The text rectangle to follow, set by updateBounds, setBounds and positionAt. Null means
     * there is nothing to position or show.
     */
    private Rectangle targetBounds;
    /**
     * The text pane's visible rectangle at the last positionAt call. repositionAtCurrentPoint does
     * nothing until positionAt has stored it.
     */
    private Rectangle visibleBounds;
    /**
     * Reused by getAdjustedBounds, so getBounds fills one Rectangle instead of allocating a new
     * one on each call.
     */
    private Rectangle cachedBounds;
    /**
     * Set when showToolbar attaches the scroll listener. hideToolbar clears it at once, before its
     * posted task removes the listener.
     */
    private boolean listening;

    public FloatingToolbar(ViewManager viewManager, JTextPane textPane, boolean preferAbove, JScrollPane scrollPane,
                           EditorConfig config, List<JComponent> buttons, Supplier<Integer> yOffsetSupplier) {
        this.yOffsetSupplier = yOffsetSupplier;

        NullChecks.checkNotNull(viewManager);
        NullChecks.checkNotNull(textPane);
        NullChecks.checkNotNull(scrollPane);
        NullChecks.checkNotNull(config);
        NullChecks.checkNotNull(buttons);

        this.viewManager = viewManager;
        this.textPane = textPane;
        this.preferAbove = preferAbove;
        // Any change to either scroll bar's model reruns repositionAtCurrentPoint, so the toolbar
        // follows its target while the pane scrolls.
        scrollListener = ScrollBarListener.create(
            scrollPane, EditorDispatch.wrapConsumer(new Consumer() {
                @Override
                public final void perform(Object evt) {
                    repositionAtCurrentPoint();
                }
            })
        );

        // Set appropriate defaults
        ComponentFactory.configure((Component) this);

        this.editorConfig = config;
        DialogUtils.addComponents(this, buttons);

        setVisible(false);
        this.setCursor(Cursor.getDefaultCursor());
        setBorder(BorderFactory.createLineBorder(ToolbarDefaults.borderColor, 1));
        setBackground(ToolbarDefaults.background);

        // In vertical layout, the buttons flow centred with no horizontal or vertical gaps.
        if (editorConfig.verticalLayout) {
            setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        }

        // The panel gets an explicit size because it is placed with setLocation rather than by a
        // layout. It joins the text pane only if the buttons gave it children.
        this.setSize(this.getPreferredSize());
        if (this.getComponentCount() > 0) {
            textPane.add(this);
        }

        hideToolbar();

        // Marks clicks on the panel as consumed for any later listener that checks isConsumed.
        addMouseListener(new MouseAdapter() {
            @Override
            public final void mouseClicked(MouseEvent e) {
                e.consume();
            }
        });
    }

    @Override
    public final Insets getInsets() {
        // paddedInsets swaps the border-derived insets for the fixed 5-pixel padding from
        // ToolbarDefaults.
        return editorConfig.paddedInsets ? ToolbarDefaults.padding : super.getInsets();
    }

    @Override
    public final void repositionAtCurrentPoint() {
        // There is nothing to follow until positionAt has stored both a target and the visible
        // rectangle. revalidate runs either way.
        if (targetBounds == null || visibleBounds == null) {
            // no-op as we have not previously been called to reposition this toolbar.
        } else {
            positionAt(targetBounds);
        }
        revalidate();
    }

    /**
     * Computes the toolbar's top-left corner from the target rectangle and the pane's visible
     * area, then stores both for later repositioning. Horizontal placement depends on text
     * direction. Vertical placement tries the spot above the target first and, when a visible
     * rectangle exists, ends clamped inside the pane's height.
     */
    private void positionAt(Rectangle newBounds) {
        Rectangle visibleRect = this.textPane.getVisibleRect();
        Rectangle tpBounds = this.textPane.getBounds();

        this.setSize(this.getPreferredSize());

        int x, y;
        if (null == visibleRect) {
            x = 0;
            y = 0;
        } else {
            int w = this.getWidth();
            int visRight = visibleRect.x + visibleRect.width;
            int newRight = newBounds.x + newBounds.width;

            if (TextDirection.isRightToLeft(this)) {

                boolean eitherEdgeDifferent = newBounds.x > visRight - w; // target starts within a toolbar width of the visible right edge
                boolean rightEdgeLeft = newRight > visRight; // target extends past the visible right edge
                boolean fitsInView = newBounds.width < w; // target is narrower than the toolbar

                // Example with the visible area spanning x 0 to 500 and a toolbar width of 100: a
                // target at x=300 with width 250 ends at 550, so this branch gives x = 500 - 100 -
                // 5 = 395.
                if (rightEdgeLeft && !fitsInView && !eitherEdgeDifferent){  // align with the visible right edge, with a margin
                    x = visRight - w - 5;
                } else if (eitherEdgeDifferent && !fitsInView) { // align with the target's left edge
                    x = newBounds.x;
                } else if (fitsInView && newRight - w < visibleRect.x) { // keep the toolbar from sticking out on the left
                    x = newBounds.x;
                } else {
                    // Example with the same view: a target at x=100 with width 300 matches no
                    // earlier branch, so x = 400 - 100 = 300, lining up with the target's right
                    // edge.
                    x = newRight - w; // align with the target's right edge
                }
            } else {
                // Keep the right edge inside the visible area.
                int leftClamp = Math.min(newBounds.x, visRight - w - 5);

                // make sure the box is visible inside the view.
                int rightClamp = Math.max(leftClamp, visibleRect.x + 5);

                // Keep the toolbar overlapping the target horizontally.
                int lowerBound;
                int upperBound;
                if (w > newBounds.width) {
                    lowerBound = newRight - w;
                    upperBound = newBounds.x;
                } else  {
                    lowerBound = newBounds.x;
                    upperBound = newRight - w;
                }

                int margin = 5;
                // The target-overlap bounds are applied last, so they win over the visible-area
                // clamps. With the view spanning 0 to 500 and w=100, a target at x=450 with width
                // 40 gives leftClamp 395, lowerBound 390 and upperBound 450, so x=395.
                int clampedX = Math.max(Math.min(rightClamp, upperBound), lowerBound);
                // x never goes below 5 pixels from the pane's left edge.
                int minimum = Math.max(clampedX, margin);

                x = minimum;
            }

            int h = this.getHeight();
            int aboveDelta = h + 5;
            // For a target at y=200 and a toolbar height of 30, the spot above is y1 = 200 - 35 =
            // 165, which leaves a 5-pixel gap.
            int y1 = newBounds.y - aboveDelta;

            int offset = yOffsetSupplier.get();
            if (preferAbove) {
                if (y1 < offset) {
                    // The below fallback is capped so the toolbar stays at least 5 pixels above
                    // the visible bottom.
                    int y2 = (visibleRect.y + visibleRect.height) - h - 5;
                    y = Math.min(newBounds.y + newBounds.height + 5, y2);
                } else {
                    int top = visibleRect.y + 5 + offset;
                    int bottom = (newBounds.y + newBounds.height) - h;

                    // Make sure the box is visible inside the view
                    if (y1 < top) {
                        y = Math.min(top, bottom);
                    } else {
                        y = y1;
                    }
                }
            } else {
                if (y1 < offset) {
                    y = newBounds.y + newBounds.height + 5;
                } else {
                    y = y1;
                }
            }
            // The final clamp keeps y between 5 plus the offset and 5 pixels above the pane's
            // bottom. If the pane is too short for that range, the lower limit wins because max is
            // applied last.
            y = Math.max(Math.min(y, tpBounds.height - h - 5), 5 + offset);
        }
        this.setLocation(x, y);
        this.targetBounds = newBounds;
        this.visibleBounds = visibleRect;
    }

    /**
     * showToolbar scrolls this rectangle into view. It is the toolbar's bounds with x set to the
     * smaller of the visible left edge and 5 pixels left of the toolbar. The same Rectangle
     * instance is returned on every call, so keep a copy rather than the reference.
     */
    public final Rectangle getAdjustedBounds() {
        cachedBounds = getBounds(cachedBounds);
        if (targetBounds != null) {
            cachedBounds.x = Math.min(this.textPane.getVisibleRect().x, this.getX() - 5);
        }
        return cachedBounds;
    }

    @Override
    public final void hideToolbar() {
        // Acts only if the panel is visible or listening. The flag is cleared immediately, while
        // listener removal and hiding happen in the posted task.
        if(isVisible() || listening) {
            listening = false;
            EditorDispatch.postTask(new Task() {
                @Override
                public final void perform() {
                    scrollListener.removeListeners();
                    setVisible(false);
                }
            });
        }
    }

    @Override
    public final void showToolbar() {
        // Without a target, the toolbar is neither positioned nor shown, although the posted
        // scroll still runs.
        if (targetBounds != null) {
            // Checking listening prevents the same listener from being added to the scroll models
            // again on a repeated show.
            if (!listening) {
                scrollListener.addListeners();
                listening = true;
            }
            positionAt(targetBounds);
        }

        EditorDispatch.postTask(new Task() {
            @Override
            public final void perform() {
                // Scrolling comes before showing. targetBounds is checked again because
                // updateBounds may have cleared it between posting and running.
                textPane.scrollRectToVisible(getAdjustedBounds());
                if (targetBounds != null) {
                    setVisible(true);
                }
            }
        });
    }

    @Override
    public final void setBounds(Rectangle r) {
        // An external setBounds also records r as the target, so a later reposition places the
        // toolbar relative to r rather than exactly at r.
        targetBounds = r;
        super.setBounds(r);
    }

    @Override
    public final void updateBounds(Element e) {
        Rectangle bounds = null;
        Shape alloc = null;
        if (e != null) {
            // Tables use the inside allocation from their ViewInfo, and other elements use their
            // view allocation. A null element, a missing ViewInfo or a null allocation all leave
            // the target null, so showToolbar will not show the toolbar.
            if (EditLiveUtils.getHtmlTag(e) == HTML.Tag.TABLE) {
                ViewInfo tableInfo = this.viewManager.getViewInfo(e);
                if (tableInfo != null) alloc = tableInfo.getInsideAllocation();
            } else {
                alloc = this.viewManager.getViewAllocationFor(e);
            }

            bounds = alloc != null ? alloc.getBounds() : null;
        }
        targetBounds = bounds;
    }

}
