/*
 * Answers "getBody" from the live editor through EventUtils once loaded, and otherwise returns the
 * body string the internals currently hold.
 */
package com.lorvoria.editlive.applets.liveconnect.methods;

import com.lorvoria.editlive.applets.AppletInternalMethods;
import com.lorvoria.editlive.applets.liveconnect.framework.LiveConnectThunk;
import com.lorvoria.editlive.common.EventUtils;

public class GetBodyLiveConnect extends LiveConnectThunk<String> {
  public GetBodyLiveConnect() {
    super("getBody");
  }

  public String ifLoadedE(AppletInternalMethods internals) {
    return EventUtils.getBody(internals.edCommand(), false);
  }

  /**
   * Before loading there is no editor to read, so the internals' stored body is returned
   * unchanged.
   */
  public String ifNotLoadedE(AppletInternalMethods internals) {
    return internals.body();
  }
}
