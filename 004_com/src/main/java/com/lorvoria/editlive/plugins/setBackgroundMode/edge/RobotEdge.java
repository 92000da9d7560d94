/*
 * Wraps a java.awt.Robot built at construction, rethrowing AWTException as RuntimeException, and
 * forwards capture requests for a rectangle in screen coordinates.
 */
package com.lorvoria.editlive.plugins.setBackgroundMode.edge;

import java.awt.AWTException;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;

public final class RobotEdge {

  private final Robot robot;

  public RobotEdge() {
    try {
      robot = new Robot();
    }  catch (AWTException e) {
      throw new RuntimeException(e);
    }
  }

  public BufferedImage createScreenCapture(Rectangle bounds) {
    return robot.createScreenCapture(bounds);
  }
}
