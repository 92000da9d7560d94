package com.lorvoria.layout;

import java.awt.Container;

/**
 * The strategy returns the bounds as a LayoutResult, and LayoutApplier later applies it to
 * components.
 */
public interface LayoutStrategy {
    /**
     * Implementations must determine what the desired size of the layout is given the width constraint.
     * They must also decide if they are to include or exclude the supplied children.
     */
    LayoutResult layout(Container container, int width);
}
