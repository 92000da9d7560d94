/*
 * Applies a computed LayoutResult to real components. It hides each excluded component, then shows
 * each included child and sets its bounds. It applies only the direct children and does not
 * descend into nested results.
 */
package com.lorvoria.layout;

import java.awt.Component;

public final class LayoutApplier {
    public static void apply(final LayoutResult layout) {
        for (Component node : layout.getExcluded()) {
            node.setVisible(false);
        }
        for (LayoutResult node : layout.getIncluded()) {
            Component component = node.getComponent();
            component.setVisible(true);
            component.setBounds(node.getBounds().toRectangle());
        }
    }
}
