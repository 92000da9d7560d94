/*
 * Stacks a container's children top to bottom. Each child gets its preferred height and is
 * stretched across the width left after the insets and padding on both sides. Lists.mapWithState
 * carries the running bottom edge from one child to the next, starting at the top inset plus top
 * padding. Each child after the first is pushed down 3 pixels. The container's result spans the
 * given maxwidth and ends at the last bottom edge plus the bottom inset and padding, and no child
 * is excluded.
 */
package com.lorvoria.layout;

import com.lorvoria.collections.immutable.ImmutableInsets;
import com.lorvoria.either.Pair;
import com.lorvoria.fn.Lists;
import com.lorvoria.geom.IntRect;
import com.lorvoria.geom.IntSize;

import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.lorvoria.functional.function.TriFunction;

/**
 * Vertical layout with padding, in which every child takes the full available width.
 */
public final class FillWidthLayout implements LayoutStrategy {

    private final ImmutableInsets padding;

    private FillWidthLayout(final ImmutableInsets padding) {
        this.padding = padding;
    }

    public static FillWidthLayout of(final ImmutableInsets padding) {
        return new FillWidthLayout(padding);
    }

    public LayoutResult layout(final Container container, final int maxwidth) {
        final Insets containerInsets = container.getInsets();
        final int y = containerInsets.top + padding.top;
        final int x = containerInsets.left + padding.left;
        final int bottom = containerInsets.bottom + padding.bottom;
        final int right = containerInsets.right + padding.right;
        // Example: maxwidth 300, insets of 2 and padding of 8 on each side give x = 10, right = 10
        // and availableWidth = 280.
        final int availableWidth = maxwidth - x - right;

        final Pair<List<LayoutResult>,Integer> stack = Lists.mapWithState(Arrays.asList(container.getComponents()), new TriFunction<Component, Integer, Integer, Pair<LayoutResult, Integer>>() {
            // Both values are the same for every child, so all children share one left edge and
            // one width.
            int left = x;
            int available = availableWidth;

            @Override
            public Pair<LayoutResult, Integer> apply(final Component componentX, final Integer indexX, final Integer bottom) {
                final int index = indexX;
                final Component component = componentX;
                final IntSize preferredSize = IntSize.fromDimension(component.getPreferredSize());

                int separator;
                if (index > 0) {
                    separator = 1; // neighbour/neighbour regular separator
                } else {
                    separator = 0;
                }

                // Example: with y = 10, a first child 20 pixels high spans 10 to 30, and the
                // second child starts at 30 + 3 = 33.
                final LayoutResult result = LayoutResult.of(component, IntRect.of(left, bottom + (separator * 3), available, preferredSize.getHeight()));

                return Pair.of(result,result.getBounds().getBottom());
            }
        }, y);

        // The width is the maxwidth passed in, not a measured width, and the height adds the
        // bottom inset and padding to the final bottom edge.
        return LayoutResult.of(container, IntRect.of(0, 0, maxwidth, bottom + stack.second), stack.first, Collections.<Component>emptyList());
    }
}
