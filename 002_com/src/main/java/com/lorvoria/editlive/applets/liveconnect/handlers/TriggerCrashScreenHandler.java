/*
 * Once loaded, calls runPendingInit on the bridge; before load the call does nothing.
 */
package com.lorvoria.editlive.applets.liveconnect.handlers;

import com.lorvoria.editlive.applets.AppletBridge;
import com.lorvoria.editlive.applets.liveconnect.VoidHandler;

public final class TriggerCrashScreenHandler extends VoidHandler {

  public TriggerCrashScreenHandler() {
    super("triggerCrashScreen");
  }

  @Override
  public void runUnloaded(final AppletBridge bridge) {
    // no-op
  }

  @Override
  public void runLoaded(final AppletBridge bridge) {
    bridge.runPendingInit();
  }

}
