/*
 * Replaces the body once loaded: the value is first stored with setDocumentSource, then given to
 * the command handler's setSource. Before load it throws IllegalStateException.
 */
package com.lorvoria.editlive.applets.liveconnect.handlers;

import com.lorvoria.editlive.applets.AppletBridge;
import com.lorvoria.editlive.applets.liveconnect.TypedHandler;

public final class SetBodyHandler extends TypedHandler<String> {

  public SetBodyHandler() {
    super("setBody");
  }

  @Override
  public void runUnloaded(final AppletBridge bridge, final String body) {
    throw new IllegalStateException(
        getName() + " is not available before applet is loaded.");
  }

  @Override
  public void runLoaded(final AppletBridge bridge, final String body) {
    bridge.setDocumentSource(body);
    bridge.getCommandHandler().setSource(body);
  }

}
