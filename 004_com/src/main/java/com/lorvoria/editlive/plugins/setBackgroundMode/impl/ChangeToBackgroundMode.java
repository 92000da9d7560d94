/*
 * Captures a component's on-screen pixels, encodes them as PNG and then as a Base64 string, and
 * calls the event's JavaScript callback. The callback receives the instance name, that string, the
 * capture's width and height, and the user callback name. Capture and encoding are injected
 * through interfaces, and the no-argument constructor wires in the default screen grabber and
 * encoder.
 */
package com.lorvoria.editlive.plugins.setBackgroundMode.impl;

import com.lorvoria.editlive.applet.JSFunctionCall;
import com.lorvoria.editlive.plugins.setBackgroundMode.impl.base64.Base64ImageEncoder;
import com.lorvoria.editlive.plugins.setBackgroundMode.impl.base64.DefaultBase64ImageEncoder;
import com.lorvoria.editlive.plugins.setBackgroundMode.impl.event.SetBackgroundModeEvent;
import com.lorvoria.editlive.plugins.setBackgroundMode.impl.js.JavascriptCaller;
import com.lorvoria.editlive.plugins.setBackgroundMode.impl.screenGrabber.DefaultScreenGrabber;
import com.lorvoria.editlive.plugins.setBackgroundMode.impl.screenGrabber.ScreenGrabber;

import java.awt.Component;
import java.awt.image.BufferedImage;

public final class ChangeToBackgroundMode {

  /**
   * The image format name passed to the encoder for every capture.
   */
  private static final String FORMAT = "png";
  private ScreenGrabber screenGrabber;
  private Base64ImageEncoder base64ImageTagMaker;

  public ChangeToBackgroundMode(ScreenGrabber screenGrabber, Base64ImageEncoder base64ImageTagMaker) {
    this.base64ImageTagMaker = base64ImageTagMaker;
    this.screenGrabber = screenGrabber;
  }

  public ChangeToBackgroundMode() {
    this(new DefaultScreenGrabber(), new DefaultBase64ImageEncoder());
  }

  public void go(Component component, SetBackgroundModeEvent event, JavascriptCaller jsCaller) {
    BufferedImage capture = screenGrabber.capture(component);
    // Width and height are read from the captured image, so they match the grabbed rectangle, for
    // example 640 by 480.
    int width = capture.getWidth();
    int height = capture.getHeight();
    String imgTag = base64ImageTagMaker.make(capture, FORMAT);
    callJavascript(event, imgTag, width, height, jsCaller);
  }

  private void callJavascript(SetBackgroundModeEvent event, String imgTag, int width, int height, JavascriptCaller jsCaller) {
    // The argument order is fixed as instance, encoded image, width, height, user callback, and
    // the callback receives them in that order.
    JSFunctionCall methodCall = new JSFunctionCall(event.getEljCallback(),
                                                   new Object[] {event.getEljInstance(), imgTag, Integer.valueOf(width), Integer.valueOf(height), event.getUserCallback()});
    jsCaller.callJavascript(methodCall);
  }

}
