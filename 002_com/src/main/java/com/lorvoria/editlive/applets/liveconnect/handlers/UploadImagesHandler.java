/*
 * Once loaded, broadcasts one TextEvent through the command handler's broadcaster; before load
 * nothing is sent.
 */
package com.lorvoria.editlive.applets.liveconnect.handlers;

import com.lorvoria.editlive.applets.AppletBridge;
import com.lorvoria.editlive.applets.liveconnect.VoidHandler;
import com.lorvoria.editlive.common.TextEvent;

public final class UploadImagesHandler extends VoidHandler {

  public UploadImagesHandler() {
    super("uploadImages");
  }

  @Override
  public void runUnloaded(final AppletBridge bridge) {
    // no-op.
  }

  @Override
  public void runLoaded(final AppletBridge bridge) {
    // The event is built with this handler as its source, the values 82 and 12, and a null third
    // argument.
    final TextEvent expected =
        new TextEvent(this, 82, null, 12);
    bridge.getCommandHandler().broadcaster.broadcastEvent(expected);
  }

}
