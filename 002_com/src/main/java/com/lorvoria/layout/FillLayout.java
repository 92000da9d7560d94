/*
 * Gives every child of a container the same bounds, the parent's whole area inside its insets, so
 * the children overlap. Preferred and minimum sizes come from computeSize, which maps each child
 * through the matching DialogUtils size function and combines the results with
 * DialogUtils.MAX_DIMENSION. It then adds the parent's insets. The add, remove and constraint
 * callbacks do nothing, because the layout keeps no per-component state.
 */
package com.lorvoria.layout;

import com.lorvoria.editlive.util.ui.DialogUtils;
import com.lorvoria.functional.function.Function;
import com.lorvoria.fn.Lists;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.Arrays;

/**
 * A simple layout manager to fill its children bounds. Basically, give it one child, and that child will fill your frame.
 * Give it more than one, and each of them gets the same full bounds.
 */
public final class FillLayout implements LayoutManager2 {

    public void addLayoutComponent(final String name, final Component comp) {
    }

    public void removeLayoutComponent(final Component comp) {
    }

    public Dimension preferredLayoutSize(final Container parent) {
        return computeSize(parent, DialogUtils.PREFERRED_SIZE);
    }

    public Dimension minimumLayoutSize(final Container parent) {
        return computeSize(parent, DialogUtils.MINIMUM_SIZE);
    }

    /**
     * An empty container falls back to 0 by 0, so its size is just the insets. For example, insets
     * of 4 on every side give 8 by 8.
     */
    private static Dimension computeSize(final Container parent, Function<Component, Dimension> get) {
        java.util.List<Dimension> sizes = com.lorvoria.functional.combinators.Lists.mapCollection(get, Arrays.asList(parent.getComponents()));
        Dimension panelSize = (Dimension) Lists.mapSecond(sizes, DialogUtils.MAX_DIMENSION).orValue(new Dimension(0, 0));
        Insets insets = parent.getInsets();
        return new Dimension(panelSize.width + insets.left + insets.right, panelSize.height + insets.top + insets.bottom);
    }

    /**
     * Sets no upper bound, so the container may be stretched to any size.
     */
    public Dimension maximumLayoutSize(final Container target) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public void layoutContainer(final Container parent) {
        Insets insets = parent.getInsets();
        int minx = insets.left;
        int miny = insets.top;
        // Example: a 200 by 100 parent with insets of 10 on each side places every child at (10,
        // 10), sized 180 by 80. If the insets exceed the parent's size, w or h goes negative and
        // is passed to setBounds unchanged.
        int w = parent.getWidth() - insets.left - insets.right;
        int h = parent.getHeight() - insets.top - insets.bottom;
        for (Component c : parent.getComponents()) {
            c.setBounds(minx, miny, w, h);
        }
    }

    public void addLayoutComponent(final Component comp, final Object constraints) {
    }

    public float getLayoutAlignmentX(final Container target) {
        return 0.5f;
    }

    public float getLayoutAlignmentY(final Container target) {
        return 0.5f;
    }

    /**
     * No sizes are cached between calls, so there is nothing to discard.
     */
    public void invalidateLayout(final Container target) {
        // no-op
    }
}
