package com.lorvoria.editlive.http.manager.image;

import java.awt.Image;

/**
 * Told when an image asked for asynchronously has arrived (image null when it failed).
 */
public interface ImageCallback {

    void imageLoaded(Image image, boolean errorLoading);
}
