/*
 * Receives an image loaded on a worker, called on the Swing event thread.
 */
package com.lorvoria.editlive.java2.http;

import java.awt.Image;

public interface ImageCallback {
   public void imageLoaded(Image img);
}
