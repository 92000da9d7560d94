/*
 * Returns the hyperlink at the cursor from the editor bean for "getHyperlinkAtCursor". Before
 * loading it returns an empty string rather than null.
 */
package com.lorvoria.editlive.applets.liveconnect.methods;

import com.lorvoria.editlive.applets.AppletInternalMethods;
import com.lorvoria.editlive.applets.liveconnect.framework.LiveConnectThunk;

public class GetHyperlinkAtCursorLiveConnect extends LiveConnectThunk<String> {
  public GetHyperlinkAtCursorLiveConnect() {
    super("getHyperlinkAtCursor");
  }

  public String ifLoadedE(AppletInternalMethods internals) {
    return internals.bean().getHyperlinkAtCursor();
  }

  public String ifNotLoadedE(AppletInternalMethods internals) {
    return "";
  }
}
