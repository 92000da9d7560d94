/*
 * Describes one node of a layout tree: a component, its bounds, the child results to show and the
 * components to hide. Strategies build these through the two factory methods, and LayoutApplier
 * reads them to place, show or hide components. translate gives a node a new origin and leaves its
 * children as they are. The getters return unmodifiable views, while the lists given to the
 * factories are stored as given.
 */
package com.lorvoria.layout;

import com.lorvoria.geom.IntPoint;
import com.lorvoria.geom.IntRect;

import java.awt.Component;
import java.util.Collections;
import java.util.List;

/**
 * The result of a layout pass, which contains the items that were rendered and excluded
 * from a layout pass, as well as the initial bounds of the layout.
 * No operations on this class should produce any side-effects.
 */

public final class LayoutResult {
    private final Component component;
    private final IntRect bounds;
    /**
     * Child results that LayoutApplier makes visible and sets bounds on.
     */
    private final List<LayoutResult> included;
    /**
     * Components the strategy chose to leave out; LayoutApplier hides them.
     */
    private final List<Component> excluded;

    private LayoutResult(final Component component, final IntRect bounds, final List<LayoutResult> included, final List<Component> excluded) {
        this.component = component;
        this.bounds = bounds;
        this.included = included;
        this.excluded = excluded;
    }

    public static LayoutResult of(final Component component, final IntRect bounds, final List<LayoutResult> included, final List<Component> excluded) {
        return new LayoutResult(component, bounds, included, excluded);
    }

    /* A result with no children */
    public static LayoutResult of(final Component component, final IntRect bounds) {
        return of(component, bounds, Collections.<LayoutResult>emptyList(), Collections.<Component>emptyList());
    }

    public Component getComponent() {
        return component;
    }

    public IntRect getBounds() {
        return bounds;
    }

    public List<LayoutResult> getIncluded() {
        return Collections.unmodifiableList(included);
    }

    public List<Component> getExcluded() {
        return Collections.unmodifiableList(excluded);
    }

    /**
     * Only this node's origin changes through withOrigin; the children lists are shared with the
     * original and their bounds are not shifted. PaddedLayout uses this to move results built at
     * origin 0,0 into place.
     */
    public LayoutResult translate(IntPoint offset) {
        return new LayoutResult(component, bounds.withOrigin(offset), included, excluded);
    }

    /**
     * Shows only the simple class name of the component. Children print through their own
     * toString, so nested results print recursively.
     */
    public String toString() {
        return "LayoutResult{" +
                "component=(" + component.getClass().getSimpleName() +
                "), position=" + bounds +
                ", included=" + included +
                ", excluded=" + excluded +
                '}';
    }

    /**
     * Compares the component, the bounds and both lists. Components compare with their own equals
     * method, which is identity unless a class overrides it.
     */
    public boolean equals(final Object o) {
        if (!(o instanceof LayoutResult)) return false;
        LayoutResult lr = (LayoutResult) o;
        return component.equals(lr.component)
                && bounds.equals(lr.bounds)
                && included.equals(lr.included)
                && excluded.equals(lr.excluded);
    }
}
