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
}
