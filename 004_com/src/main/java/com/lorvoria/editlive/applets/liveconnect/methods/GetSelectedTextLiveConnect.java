package com.lorvoria.editlive.applets.liveconnect.methods;

import com.lorvoria.editlive.applets.AppletInternalMethods;
import com.lorvoria.editlive.applets.liveconnect.framework.LiveConnectThunk;
import com.lorvoria.editlive.common.EventUtils;

public class GetSelectedTextLiveConnect extends LiveConnectThunk<String> {
  public GetSelectedTextLiveConnect() {
    super("getSelectedText");
  }

  public String ifLoadedE(AppletInternalMethods edCommand) {
    return EventUtils.getSelectedText(edCommand.edCommand());
  }

  /**
   * Before loading, the result is an empty string rather than null, like the other getters here.
   */
  public String ifNotLoadedE(AppletInternalMethods edCommand) {
    return "";
  }
}
