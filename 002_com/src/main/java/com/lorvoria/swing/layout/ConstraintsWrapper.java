/*
 * Wraps an existing GridBagConstraints and changes its fields in place. Callers can then adjust
 * weights, insets or the whole cell setup through short calls, and the object they passed in sees
 * every change.
 */
package com.lorvoria.swing.layout;

import java.awt.GridBagConstraints;
import java.awt.Insets;

public final class ConstraintsWrapper {

    /**
     * The wrapped object is never copied, so every setter writes into the instance the caller
     * supplied.
     */
    private final GridBagConstraints constraints;

    public ConstraintsWrapper(GridBagConstraints constraints) {
        this.constraints = constraints;
    }

    public final void setWeights(double x, double y) {
        constraints.weightx = x;
        constraints.weighty = y;
    }

    /**
     * These change the current Insets object in place; if setAll stored a caller's Insets, that
     * object is changed too.
     */
    public final void setHorizontalInsets(int left, int right) {
        constraints.insets.left = left;
        constraints.insets.right = right;
    }

    public final void setVerticalInsets(int top, int bottom) {
        constraints.insets.top = top;
        constraints.insets.bottom = bottom;
    }

    public final void setAll(int gridx, int gridy, int fill, int anchor, int gridwidth, int gridheight, double weightx, double weighty, Insets insets) {
        constraints.gridx = gridx;
        constraints.gridy = gridy;
        constraints.fill = fill;
        constraints.anchor = anchor;
        constraints.gridwidth = gridwidth;
        constraints.gridheight = gridheight;
        constraints.weightx = weightx;
        constraints.weighty = weighty;
        // With null insets, the existing Insets object is kept; otherwise the given object itself
        // is stored, not a copy of it.
        if (insets != null) { constraints.insets = insets; }
    }
}
