/*
 * A panel whose children are placed by a LayoutStrategy instead of a LayoutManager. doLayout asks
 * the strategy for a result at the panel's current width and passes it to LayoutApplier. Both
 * setBounds and reshape compare the new bounds with lastBounds and notify the bounds listeners
 * only when they differ.
 */
package com.lorvoria.layout;

import com.lorvoria.editlive.events2.ListenerRegistry;
import com.lorvoria.either.Unit;
import com.lorvoria.functional.function.Consumer;
import com.lorvoria.functional.function.Function;
import com.lorvoria.geom.IntRect;

import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JPanel;

/**
 * A JPanel without a LayoutManager that lays out its children through a LayoutStrategy, making the strategy
 * accessible, and tells listeners when its bounds change.
 */
public final class LayoutPanel extends JPanel {
    private final LayoutStrategy strategy;
    private final ListenerRegistry<Function<IntRect,Unit>,IntRect> boundsListeners = ListenerRegistry.create();
    private IntRect lastBounds;

    public void addBoundsListener(Consumer<IntRect> l) {
        boundsListeners.add(l);
    }

    private LayoutPanel(LayoutStrategy strategy) {
        // Passing null installs no layout manager, and setLayout below keeps it that way.
        super(null);
        this.strategy = strategy;
    }

    public static LayoutPanel of(LayoutStrategy strategy) {
        return new LayoutPanel(strategy);
    }

    public LayoutStrategy getStrategy() {
        return strategy;
    }

    // Only a null layout is accepted
    public void setLayout(LayoutManager mgr) {
        // Rejecting any manager leaves the strategy in doLayout as the only thing that positions
        // children.
        if (mgr != null) {
            throw new IllegalArgumentException("XPanels don't use LayoutManagers");
        }
        super.setLayout(null);
    }

    public void doLayout() {
        LayoutResult layout = strategy.layout(this, getWidth());
        LayoutApplier.apply(layout);
    }

    public void setBounds(final Rectangle r) {
        super.setBounds(r);
        IntRect b = IntRect.fromRectangle(r);
        if (!b.equals(lastBounds)) {
            lastBounds = b;
            boundsListeners.fire(b);
        }
    }

    /**
     * Swing routes setBounds(int, int, int, int) through reshape, so this override also catches
     * those changes. Because lastBounds is checked first, a change that arrives through both
     * setBounds and reshape fires the listeners once.
     */
    public void reshape(int x, int y, int w, int h) {
        super.reshape(x, y, w, h);
        IntRect b = IntRect.fromRectangle(new Rectangle(x, y, w, h));
        if (!b.equals(lastBounds)) {
            lastBounds = b;
            boundsListeners.fire(b);
        }
    }

    public void layout() {
    }
}
