/*
 * Captures screen pixels either for a component's area or for an explicit screen rectangle.
 */
package com.lorvoria.editlive.plugins.setBackgroundMode.impl.screenGrabber;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public interface ScreenGrabber {
  BufferedImage capture(Component c);

  BufferedImage capture(Rectangle rect);
}
