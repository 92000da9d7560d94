package com.lorvoria.geometry.layout;

import com.lorvoria.geometry.dimension.Size;

import javax.swing.Icon;

/**
 * The sizes of things that are painted.
 */
public final class Sizes {
    private Sizes() {
    }

    public static Size ofIcon(Icon icon) {
        return Size.of(icon.getIconWidth(), icon.getIconHeight());
    }
}
