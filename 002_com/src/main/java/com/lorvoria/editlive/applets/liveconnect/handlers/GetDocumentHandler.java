/*
 * Returns the editor's source once loaded, through EditorText.getSourceForEdit with false as the
 * second argument; before load it throws IllegalStateException naming the call, which reaches the
 * bridge's caller uncaught.
 */
package com.lorvoria.editlive.applets.liveconnect.handlers;

import com.lorvoria.editlive.applets.AppletBridge;
import com.lorvoria.editlive.applets.liveconnect.ValueHandler;
import com.lorvoria.editlive.common.EditorText;

public final class GetDocumentHandler extends ValueHandler<String> {

  public GetDocumentHandler() {
    super("getDocument");
  }

  @Override
  public String runUnloaded() {
    throw new IllegalStateException(
        getName() + " is not available before applet is loaded.");
  }

  @Override
  public String runLoaded(final AppletBridge bridge) {
    return EditorText.getSourceForEdit(
        bridge.getCommandHandler(), false);
  }

}
