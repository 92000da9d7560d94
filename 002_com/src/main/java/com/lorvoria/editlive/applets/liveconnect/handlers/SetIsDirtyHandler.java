/*
 * Sets the command handler's dirty flag through one shared helper, so the unloaded and loaded
 * paths behave alike; the unloaded path therefore also reaches the command handler through the
 * bridge before the editor is editing.
 */
package com.lorvoria.editlive.applets.liveconnect.handlers;

import com.lorvoria.editlive.applets.AppletBridge;
import com.lorvoria.editlive.applets.liveconnect.TypedHandler;

public final class SetIsDirtyHandler extends TypedHandler<Boolean> {

  public SetIsDirtyHandler() {
    super("setIsDirty");
  }

  private static void applyIsDirty(
      final Boolean input,
      final AppletBridge bridge) {
    bridge.getCommandHandler().setIsDirty(input);
  }

  @Override
  public void runUnloaded(final AppletBridge bridge, final Boolean input) {
    applyIsDirty(input, bridge);
  }

  @Override
  public void runLoaded(final AppletBridge bridge, final Boolean input) {
    applyIsDirty(input, bridge);
  }

}
