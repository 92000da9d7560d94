/*
 * Sets the body HTML for "setBody". Once loaded it replaces the editor source directly; before
 * then it hands the HTML to the internals to keep until loading completes.
 */
package com.lorvoria.editlive.applets.liveconnect.methods;

import com.lorvoria.editlive.applets.AppletInternalMethods;
import com.lorvoria.editlive.applets.liveconnect.framework.LiveConnectEffect;

public class SetBodyLiveConnect extends LiveConnectEffect<String> {

  public SetBodyLiveConnect() {
    super("setBody");
  }

  public void ifLoadedE(AppletInternalMethods internals, String html) {
    internals.edCommand().setSource(html);
  }

  public void ifNotLoadedE(AppletInternalMethods internals, String html) {
    internals.setBodyBeforeLoadingComplete(html);
  }
}
