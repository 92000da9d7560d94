/*
 * Returns the current selection for "getSelectedText", read through EventUtils from the command
 * handler once loaded. Before loading the result is an empty string.
 */
package com.lorvoria.editlive.applets.liveconnect.methods;

import com.lorvoria.editlive.applets.AppletInternalMethods;
import com.lorvoria.editlive.applets.liveconnect.framework.LiveConnectThunk;
import com.lorvoria.editlive.common.EventUtils;

public class GetSelectedTextLiveConnect extends LiveConnectThunk<String> {
  public GetSelectedTextLiveConnect() {
    super("getSelectedText");
  }

  public String ifLoadedE(AppletInternalMethods internals) {
    return EventUtils.getSelectedText(internals.edCommand());
  }

  public String ifNotLoadedE(AppletInternalMethods internals) {
    return "";
  }
}
