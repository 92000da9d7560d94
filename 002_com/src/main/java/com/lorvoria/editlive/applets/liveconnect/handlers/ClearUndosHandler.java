/*
 * Clears the bean's undo history; the unloaded and loaded paths make the same call, so the request
 * is carried out both before and after the editor starts editing.
 */
package com.lorvoria.editlive.applets.liveconnect.handlers;

import com.lorvoria.editlive.applets.AppletBridge;
import com.lorvoria.editlive.applets.liveconnect.VoidHandler;

public final class ClearUndosHandler extends VoidHandler {

  public ClearUndosHandler() {
    super("clearUndos");
  }

  @Override
  public void runUnloaded(final AppletBridge bridge) {
    bridge.getBean().clearUndos();
  }

  @Override
  public void runLoaded(final AppletBridge bridge) {
    bridge.getBean().clearUndos();
  }

}
