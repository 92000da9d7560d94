/*
 * Builds GridBagConstraints in a fluent style where fields are set only in the constructor. Each
 * with method, nextRow and twoRowsHigh return a new builder through create and leave the receiver
 * unchanged. start seeds a builder from the library defaults at cell (0, 0). add and addWrapping
 * turn the current builder into constraints and add components to a container. Both return a
 * builder that callers can keep chaining from; addWrapping returns one already moved to the next
 * free cell.
 */
package com.lorvoria.swing.layout;

import com.lorvoria.collections.immutable.ImmutableInsets;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.util.List;

public final class GridBagBuilder {

    /**
     * Used only to read the library's default values; its insets are converted once into
     * defaultInsets.
     */
    private static final GridBagConstraints DEFAULTS = new GridBagConstraints();
    private static final ImmutableInsets defaultInsets = ImmutableInsets.fromInsets(DEFAULTS.insets);

    private int gridx;
    private int gridy;
    private int gridwidth;
    private int gridheight;
    private double weightx;
    private double weighty;
    private int anchor;
    private int fill;
    private ImmutableInsets insets;
    private int ipadx;
    private int ipady;

    private GridBagBuilder(int gridx, int gridy, int gridwidth, int gridheight, double weightx, double weighty, int anchor, int fill, ImmutableInsets insets, int ipadx, int ipady) {
        this.gridx = gridx;
        this.gridy = gridy;
        this.gridwidth = gridwidth;
        this.gridheight = gridheight;
        this.weightx = weightx;
        this.weighty = weighty;
        this.anchor = anchor;
        this.fill = fill;
        this.insets = insets;
        this.ipadx = ipadx;
        this.ipady = ipady;
    }

    private static GridBagBuilder create(int gridx, int gridy, int gridwidth, int gridheight, double weightx, double weighty, int anchor, int fill, ImmutableInsets insets, int ipadx, int ipady) {
        return new GridBagBuilder(gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor, fill, insets, ipadx, ipady);
    }

    /**
     * gridx and gridy start at 0 instead of the default GridBagConstraints.RELATIVE, so every cell
     * has an absolute position.
     */
    public static GridBagBuilder start() {
        return new GridBagBuilder(0, 0, DEFAULTS.gridwidth, DEFAULTS.gridheight, DEFAULTS.weightx, DEFAULTS.weighty, DEFAULTS.anchor, DEFAULTS.fill, defaultInsets, DEFAULTS.ipadx, DEFAULTS.ipady);
    }

    public final GridBagBuilder add(Container container, Component component) {
        return addTo(container, component, this);
    }

    private static GridBagBuilder addTo(Container container, Component component, GridBagBuilder b) {
        // A new GridBagConstraints is built for each component from the builder's current values.
        container.add(component, b.toConstraints());
        return b;
    }

    // Adds the components left to right, starting a new row once the given width is reached.
    public final GridBagBuilder addWrapping(Container container, List<? extends Component> components, int width) {
        GridBagBuilder b = this;
        for (Component component : components) {
            addTo(container, component, b);
            // Moves past the current cell's width until the row is full, e.g. width 3 with gridwidth 1
            // fills x = 0, 1, 2 then moves to x = 0 on the next row.
            if (b.gridx + b.gridwidth < width) {
                b = b.withGridX(b.gridx + b.gridwidth);
            } else {
                b = b.nextRow();
            }
        }
        // Points at the cell after the last component added, so a caller can keep placing cells;
        // an empty list returns this builder unchanged.
        return b;
    }

    public final GridBagConstraints toConstraints() {
        // The stored ImmutableInsets are turned back into java.awt.Insets for the constraints
        // object.
        return new GridBagConstraints(gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor, fill, insets.toInsets(), ipadx, ipady);
    }

    public final GridBagBuilder withGridX(int gridx) {
        return create(gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor, fill, insets, ipadx, ipady);
    }

    /**
     * Private, so public callers change rows only through nextRow or withGridPosition.
     */
    private GridBagBuilder withGridY(int gridy) {
        return create(gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor, fill, insets, ipadx, ipady);
    }

    public final GridBagBuilder withGridWidth(int gridwidth) {
        return create(gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor, fill, insets, ipadx, ipady);
    }

    /**
     * Sets gridheight to exactly 2 and keeps every other value.
     */
    public final GridBagBuilder twoRowsHigh() {
        return create(gridx, gridy, gridwidth, 2, weightx, weighty, anchor, fill, insets, ipadx, ipady);
    }

    public final GridBagBuilder withWeightX(double weightx) {
        return create(gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor, fill, insets, ipadx, ipady);
    }

    public final GridBagBuilder withFullWeightY() {
        // Sets weighty to 1 so this cell takes a share of extra vertical space.
        return create(gridx, gridy, gridwidth, gridheight, weightx, 1d, anchor, fill, insets, ipadx, ipady);
    }

    public final GridBagBuilder withAnchor(int anchor) {
        return create(gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor, fill, insets, ipadx, ipady);
    }

    public final GridBagBuilder withFill(int fill) {
        return create(gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor, fill, insets, ipadx, ipady);
    }

    public final GridBagBuilder withInsets(int top, int left, int bottom, int right) {
        // Insets are obtained through ImmutableInsets.intern, with arguments in top, left, bottom,
        // right order like java.awt.Insets.
        ImmutableInsets nextInsets = ImmutableInsets.intern(top, left, bottom, right);
        return create(gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor, fill, nextInsets, ipadx, ipady);
    }

    public final GridBagBuilder nextRow() {
        // Resets x to 0 and moves down by one, e.g. (3, 2) becomes (0, 3), whatever gridheight the
        // cell has.
        return withGridX(0).withGridY(gridy + 1);
    }

    public final GridBagBuilder withGridPosition(int x, int y) {
        return withGridX(x).withGridY(y);
    }

    public final GridBagBuilder withFullWeight() {
        // Sets both weights to 1 by chaining withWeightX and withFullWeightY.
        return withWeightX(1.0).withFullWeightY();
    }

    public final GridBagBuilder withPadding() {
        // Replaces any earlier insets with 5 on all four sides.
        return withInsets(5, 5, 5, 5);
    }

    /**
     * Weight 1 lets this cell share extra horizontal space.
     */
    public final GridBagBuilder withFullWeightX() {
        return create(gridx, gridy, gridwidth, gridheight, 1d, weighty, anchor, fill, insets, ipadx, ipady);
    }

}
