/*
 * Returns the command handler's dirty flag once loaded; before load it answers false without
 * reading the bridge.
 */
package com.lorvoria.editlive.applets.liveconnect.handlers;

import com.lorvoria.editlive.applets.AppletBridge;
import com.lorvoria.editlive.applets.liveconnect.ValueHandler;

public final class IsDirtyHandler extends ValueHandler<Boolean> {

  public IsDirtyHandler() {
    super("isDirty");
  }

  @Override
  public Boolean runUnloaded() {
    return false;
  }

  @Override
  public Boolean runLoaded(final AppletBridge bridge) {
    return bridge.getCommandHandler().isDirty();
  }

}
