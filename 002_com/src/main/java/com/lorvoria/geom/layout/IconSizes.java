/*
 * Reads an icon's reported width and height into an IntSize.
 */
package com.lorvoria.geom.layout;

import com.lorvoria.geom.IntSize;

import javax.swing.Icon;

public final class IconSizes {

    public static IntSize getSize(Icon icon) {
        return IntSize.of(icon.getIconWidth(), icon.getIconHeight());
    }
}
