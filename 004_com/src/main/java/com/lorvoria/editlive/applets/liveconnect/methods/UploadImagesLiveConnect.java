/*
 * Triggers the upload of pending images for "uploadImages" by broadcasting an event to the command
 * handler once loaded. Before loading it does nothing.
 */
package com.lorvoria.editlive.applets.liveconnect.methods;

import com.lorvoria.editlive.applets.AppletInternalMethods;
import com.lorvoria.editlive.applets.liveconnect.framework.LiveConnectEffect0;
import com.lorvoria.editlive.common.TextEvent;

public class UploadImagesLiveConnect extends LiveConnectEffect0 {

  public UploadImagesLiveConnect() {
    super("uploadImages");
  }

  // Text event type 82 carrying custom event 12 (upload images)
  public void ifLoadedE(AppletInternalMethods internal) {
    // This is the same custom event 12 that StoreSourceLiveConnect sends through
    // broadcastSimpleCustomEvent, here wrapped in an explicit TextEvent whose source is this
    // object.
    final TextEvent textEvent = new TextEvent(this, 82, null, 12);
    internal.edCommand().broadcastEvent(textEvent);
  }

  public void ifNotLoadedE(AppletInternalMethods internal) {

  }
}
