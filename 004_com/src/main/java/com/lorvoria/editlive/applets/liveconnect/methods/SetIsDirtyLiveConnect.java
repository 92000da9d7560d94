/*
 * Sets the editor's dirty flag for "setIsDirty" in either load state; both entry points share one
 * helper.
 */
package com.lorvoria.editlive.applets.liveconnect.methods;

import com.lorvoria.editlive.applets.AppletInternalMethods;
import com.lorvoria.editlive.applets.liveconnect.framework.LiveConnectEffect;

public class SetIsDirtyLiveConnect extends LiveConnectEffect<Boolean> {
  public SetIsDirtyLiveConnect() {
    super("setIsDirty");
  }

  public void ifLoadedE(AppletInternalMethods internals, Boolean value) {
    doIt(value, internals);
  }

  public void ifNotLoadedE(AppletInternalMethods internals, Boolean value) {
    doIt(value, internals);
  }

  /**
   * This writes straight to edCommand() even before loading, so the command handler must already
   * exist at that point.
   */
  private void doIt(Boolean value, AppletInternalMethods internals) {
    internals.edCommand().setIsDirty(value);
  }
}
