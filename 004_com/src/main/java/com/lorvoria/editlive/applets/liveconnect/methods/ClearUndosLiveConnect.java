/*
 * Clears the editor bean's undo history for the script call "clearUndos", whether or not the
 * editor has finished loading.
 */
package com.lorvoria.editlive.applets.liveconnect.methods;

import com.lorvoria.editlive.applets.AppletInternalMethods;
import com.lorvoria.editlive.applets.liveconnect.framework.LiveConnectEffect0;

public class ClearUndosLiveConnect extends LiveConnectEffect0 {

  public ClearUndosLiveConnect() {
    super("clearUndos");
  }

  public void ifLoadedE(AppletInternalMethods internals) {
    doIt(internals);
  }

  public void ifNotLoadedE(AppletInternalMethods internals) {
    doIt(internals);
  }

  /**
   * Both load-state entry points route here, so the bean must be reachable even before loading
   * completes.
   */
  private void doIt(AppletInternalMethods internals) {
    internals.bean().clearUndos();
  }
}
