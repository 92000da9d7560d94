/*
 * Runs a named custom action for the script name "performCustomActionLiveConnect". Both load
 * states pass the name unchanged to the internals, so the internals decide what happens before the
 * editor has loaded.
 */
package com.lorvoria.editlive.applets.liveconnect.methods;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.applets.AppletInternalMethods;
import com.lorvoria.editlive.applets.liveconnect.framework.LiveConnectEffect;

public class PerformCustomActionLiveConnect extends LiveConnectEffect<String> {

  private final Log log = LogFactory.getLog(PerformCustomActionLiveConnect.class);

  public PerformCustomActionLiveConnect() {
    super("performCustomActionLiveConnect");
  }

  public void ifLoadedE(AppletInternalMethods internals, String customActionName) {
    doIt(customActionName, internals);
  }

  public void ifNotLoadedE(AppletInternalMethods internals, String customActionName) {
    doIt(customActionName, internals);
  }

  /**
   * The name is passed through without any check, including when it is empty or null.
   */
  private void doIt(String customActionName, AppletInternalMethods internals) {
    internals.performCustomAction(customActionName);
  }
}
