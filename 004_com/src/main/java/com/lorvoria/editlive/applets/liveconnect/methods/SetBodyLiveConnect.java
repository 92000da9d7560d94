package com.lorvoria.editlive.applets.liveconnect.methods;

import com.lorvoria.editlive.applets.AppletInternalMethods;
import com.lorvoria.editlive.applets.liveconnect.framework.LiveConnectEffect;

public class SetBodyLiveConnect extends LiveConnectEffect<String> {

  public SetBodyLiveConnect() {
    super("setBody");
  }

  public void ifLoadedE(AppletInternalMethods edCommand, String html) {
    edCommand.edCommand().setSource(html);
  }

  /**
   * Before loading, the HTML goes to setBodyBeforeLoadingComplete on the internals rather than to
   * the editor.
   */
  public void ifNotLoadedE(AppletInternalMethods edCommand, String html) {
    edCommand.setBodyBeforeLoadingComplete(html);
  }
}
