/*
 * Reports for "isDirty" whether the command handler marks the content as changed, and answers
 * false before loading.
 */
package com.lorvoria.editlive.applets.liveconnect.methods;

import com.lorvoria.editlive.applets.AppletInternalMethods;
import com.lorvoria.editlive.applets.liveconnect.framework.LiveConnectThunk;

public class IsDirtyLiveConnect extends LiveConnectThunk<Boolean> {
  public IsDirtyLiveConnect() {
    super("isDirty");
  }

  public Boolean ifLoadedE(AppletInternalMethods internals) {
    return internals.edCommand().isDirty();
  }

  /**
   * This is fixed, so a flag written through setIsDirty before loading is not reflected here.
   */
  public Boolean ifNotLoadedE(AppletInternalMethods internals) {
    return false;
  }
}
