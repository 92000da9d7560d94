/*
 * Answers "getDocument" with the editor's full source once loaded, and with the internals' stored
 * document before then. GetContentLiveConnectSource builds getContent on top of this thunk.
 */
package com.lorvoria.editlive.applets.liveconnect.methods;

import com.lorvoria.editlive.applets.AppletInternalMethods;
import com.lorvoria.editlive.applets.liveconnect.framework.LiveConnectThunk;

public class GetDocumentLiveConnect extends LiveConnectThunk<String> {
  public GetDocumentLiveConnect() {
    super("getDocument");
  }

  public String ifLoadedE(AppletInternalMethods internals) {
    return internals.edCommand().getSourceAll();
  }

  public String ifNotLoadedE(AppletInternalMethods internals) {
    return internals.document();
  }
}
