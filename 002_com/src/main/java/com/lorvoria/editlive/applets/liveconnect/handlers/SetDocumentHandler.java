/*
 * Replaces the whole document once loaded: the value is first stored with setDocumentSource, then
 * given to the command handler's setSourceAll. Before load it throws IllegalStateException.
 */
package com.lorvoria.editlive.applets.liveconnect.handlers;

import com.lorvoria.editlive.applets.AppletBridge;
import com.lorvoria.editlive.applets.liveconnect.TypedHandler;

public final class SetDocumentHandler extends TypedHandler<String> {

  public SetDocumentHandler() {
    super("setDocument");
  }

  @Override
  public void runUnloaded(final AppletBridge bridge, final String document) {
    throw new IllegalStateException(
        getName() + " is not available before applet is loaded.");
  }

  @Override
  public void runLoaded(final AppletBridge bridge, final String document) {
    bridge.setDocumentSource(document);
    bridge.getCommandHandler().setSourceAll(document);
  }

}
