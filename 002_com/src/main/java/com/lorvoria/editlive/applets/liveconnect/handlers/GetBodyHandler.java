/*
 * Returns the editor's body text once loaded, through EditorText.getBodyText with false as the
 * second argument; before load it throws IllegalStateException naming the call, and nothing in the
 * bridge or the dispatcher catches it.
 */
package com.lorvoria.editlive.applets.liveconnect.handlers;

import com.lorvoria.editlive.applets.AppletBridge;
import com.lorvoria.editlive.applets.liveconnect.ValueHandler;
import com.lorvoria.editlive.common.EditorText;

public final class GetBodyHandler extends ValueHandler<String> {

  public GetBodyHandler() {
    super("getBody");
  }

  @Override
  public String runUnloaded() {
    throw new IllegalStateException(
        getName() + " is not available before applet is loaded.");
  }

  @Override
  public String runLoaded(final AppletBridge bridge) {
    return EditorText.getBodyText(
        bridge.getCommandHandler(), false);
  }

}
