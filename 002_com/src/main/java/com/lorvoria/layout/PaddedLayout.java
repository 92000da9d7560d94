/*
 * Stacks a container's children top to bottom inside padding. Each child sits at the left edge, or
 * against the right edge when the container is right-to-left. A nested LayoutPanel is laid out by
 * its own strategy at the available width. Any other child is measured by its preferred size.
 * Lists.mapWithState carries the running bottom edge, with 3 pixels added before each child after
 * the first. The container's result is as wide as its widest child plus the left and right insets
 * and padding, and as tall as the last bottom edge plus the bottom inset and padding.
 */
package com.lorvoria.layout;

import com.lorvoria.collections.immutable.ImmutableInsets;
import com.lorvoria.editlive.java2.editor.direction.TextDirection;
import com.lorvoria.either.Pair;
import com.lorvoria.functional.function.BiFunction;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.TriFunction;
import com.lorvoria.fn.Lists;
import com.lorvoria.comparison.CompareResult;
import com.lorvoria.comparison.OrderComparator;
import com.lorvoria.geom.IntPoint;
import com.lorvoria.geom.IntRect;
import com.lorvoria.geom.IntSize;

import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Vertical layout with padding around the children; in right-to-left containers the children are aligned to the
 * right edge.
 */
public final class PaddedLayout implements LayoutStrategy {

    private final ImmutableInsets padding;

    private PaddedLayout(final ImmutableInsets padding) {
        this.padding = padding;
    }

    public static PaddedLayout of(final ImmutableInsets padding) {
        return new PaddedLayout(padding);
    }

    public LayoutResult layout(final Container container, final int maxwidth) {
        final Insets containerInsets = container.getInsets();
        // y is the state handed to mapWithState, so it becomes the first child's top.
        int y = containerInsets.top + padding.top;
        final int x = containerInsets.left + padding.left;
        final int bottom = containerInsets.bottom + padding.bottom;
        final int right = containerInsets.right + padding.right;
        // In right-to-left mode, each child's right side lines up at this x.
        final int rightEdgeBound = maxwidth - right;

        final boolean containerRightToLeft = TextDirection.isRightToLeft(container);
        // Equal to maxwidth - x - right. Example: maxwidth 400, no insets and padding of 10 on
        // both sides give x = 10, rightEdgeBound = 390 and availableWidth = 380.
        final int availableWidth = maxwidth - x - padding.right - containerInsets.right;
        final Pair<List<LayoutResult>,Integer> stack = Lists.mapWithState(Arrays.asList(container.getComponents()), new TriFunction<Component, Integer, Integer, Pair<LayoutResult, Integer>>() {
            int available = availableWidth;
            boolean rightToLeft = containerRightToLeft;
            int rightEdge = rightEdgeBound;
            int leftEdge = x;

            @Override
            public Pair<LayoutResult, Integer> apply(final Component componentX, final Integer indexX, final Integer bottom) {
                final int index = indexX;
                final Component component = componentX;
                // The same for every child, since available is never reassigned.
                final int max = available;
                final LayoutResult layout;
                // A nested strategy panel is measured by calling its strategy directly, so its
                // size follows the width passed in, not its preferred size.
                if (component instanceof LayoutPanel) {
                    LayoutPanel panel = (LayoutPanel) component;
                    layout = panel.getStrategy().layout(panel, max);
                } else {
                    // The component's current bounds take the width max, but the result records
                    // its preferred size at origin 0,0, and translate places it later.
                    component.setBounds(IntRect.fromRectangle(component.getBounds()).withWidth(max).toRectangle());
                    layout = LayoutResult.of(component, IntRect.ofPointAndSize(IntPoint.of(0, 0), IntSize.fromDimension(component.getPreferredSize())));
                }

                final int separator;
                // Adds 3 pixels between neighbours and nothing above the first child.
                if (index > 0) separator = 1 * 3;
                else {
                    separator = 0;
                }

                // Example in right-to-left mode: rightEdge 390 and a child 120 wide give x = 270.
                // Otherwise x is leftEdge.
                final LayoutResult translated = layout.translate(IntPoint.of(rightToLeft ? rightEdge - layout.getBounds().getWidth() : leftEdge, bottom + separator));
                // The translated child's bottom edge becomes the state for the next child.
                return Pair.of(translated, translated.getBounds().getBottom());
            }
        }, y);

        // Widest child, 0 when there are no children
        final List<Integer> widths = com.lorvoria.h.combinators.Lists.mapCollection(new Function<LayoutResult, Integer>() {
            @Override
            public Integer apply(LayoutResult r) {
                return r.getBounds().getWidth();
            }
        }, stack.first);
        final BiFunction<Integer, Integer, CompareResult> ordering = OrderComparator.INTEGER_ORDERING;
        Integer widest = 0;
        if (!widths.isEmpty()) {
            final Iterator<Integer> iterator = widths.iterator();
            widest = iterator.next();
            while (iterator.hasNext()) {
                final Integer next = iterator.next();
                // Only a strictly greater value (GT) replaces the current widest, so on a tie the
                // earlier value stays.
                if (ordering.apply(next, widest) == CompareResult.GT) {
                    widest = next;
                }
            }
        }
        final int width = widest;

        // Example: a widest child of 200 with x = 10 and right = 10 gives a width of 220. Unlike
        // FillWidthLayout, the width comes from the content rather than from maxwidth.
        return LayoutResult.of(container, IntRect.of(0, 0, width + x + right, stack.second + bottom), stack.first, Collections.<Component>emptyList());
    }
}
