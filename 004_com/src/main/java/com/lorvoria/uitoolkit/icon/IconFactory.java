package com.lorvoria.uitoolkit.icon;

import java.net.URL;

import javax.swing.ImageIcon;

public final class IconFactory {
    private IconFactory() {}

    /**
     * The image is not fetched from url until the icon is first used.
     */
    public static ImageIcon lazy(URL url) {
        return new LazyImageIcon(url);
    }

    /**
     * The icon of the named resource beside the given class, loaded when first painted; null when
     * there is no such resource.
     */
    public static ImageIcon getIconFromResource(Class<?> anchor, String name) {
        final URL url = anchor.getResource(name);
        return url == null ? null : lazy(url);
    }
}
