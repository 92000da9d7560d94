/*
 * Grabs a component's current screen pixels: it moves its bounds rectangle to the component's
 * location on screen, then builds a new Robot to capture that rectangle.
 */
package com.lorvoria.editlive.plugins.setBackgroundMode.impl.screenGrabber;

import com.lorvoria.editlive.plugins.setBackgroundMode.edge.RobotEdge;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public final class DefaultScreenGrabber implements ScreenGrabber {

  public BufferedImage capture(Component c) {
    Rectangle bounds = getBounds(c);
    return capture(bounds);
  }

  public BufferedImage capture(Rectangle bounds) {
    RobotEdge robot = new RobotEdge();
    return robot.createScreenCapture(bounds);
  }

  private Rectangle getBounds(Component c) {
    Rectangle bounds = c.getBounds();
    // getLocationOnScreen needs the component to be showing on screen and throws otherwise.
    bounds.setLocation(c.getLocationOnScreen());
    return bounds;
  }
}
