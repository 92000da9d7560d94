package com.lorvoria.layout;

import com.lorvoria.geom.IntSize;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

/**
 * A layout manager that takes over a container and enforces a layout policy.
 * <p/>
 * All operations are simple, except for the preferred and minimum size operations. These operations needn't perform any
 * layout side-effects.
 */
public final class StrategyLayoutManager implements LayoutManager {
    private LayoutStrategy strategy;

    private StrategyLayoutManager(LayoutStrategy strategy) {
        this.strategy = strategy;
    }

    public static StrategyLayoutManager of(LayoutStrategy strategy) {
        return new StrategyLayoutManager(strategy);
    }

    /**
     * The minimum size is the same as the preferred size.
     */
    public Dimension minimumLayoutSize(final Container container) {
        return preferredLayoutSize(container);
    }

    public Dimension preferredLayoutSize(final Container container) {
        // This measures by running the strategy, and the result is not applied here.
        return computeLayout(container).getBounds().getSize().toDimension();
    }

    public void layoutContainer(final Container container) {
        LayoutResult layout = computeLayout(container);
        LayoutApplier.apply(layout);
    }

    /**
     * Children are read from the container on every pass, so there is nothing to track.
     */
    public void removeLayoutComponent(final Component comp) {
    }

    public void addLayoutComponent(final String name, final Component comp) {
    }

    // For layout computation, climb up the containers until one is wider than 20 pixels, and use its width;
    // without such a container the width is unbounded.
    private LayoutResult computeLayout(Container container) {
        int width;
        Container c = container;
        while (true) {
            if (c == null) {
                // The strategy receives Integer.MAX_VALUE as maxwidth in this case.
                width = Integer.MAX_VALUE;
            } else {
                IntSize size = IntSize.fromDimension(c.getSize());
                // A width of 20 or less counts as not yet sized. For example, a 0-wide panel
                // inside a 300-wide parent lays out at 300.
                if (size.getWidth() <= 20) {
                    c = c.getParent();
                    continue;
                }
                width = size.getWidth();
            }
            break;
        }
        return strategy.layout(container, width);
    }
}
