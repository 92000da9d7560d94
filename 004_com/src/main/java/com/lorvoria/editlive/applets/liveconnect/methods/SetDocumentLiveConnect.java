/*
 * Replaces the whole document for "setDocument" by giving the command handler the new source
 * together with the internals' current style.
 */
package com.lorvoria.editlive.applets.liveconnect.methods;

import com.lorvoria.editlive.applets.AppletInternalMethods;
import com.lorvoria.editlive.applets.liveconnect.framework.LiveConnectEffect;
import com.lorvoria.editlive.common.EditorCommandHandler;

public class SetDocumentLiveConnect extends LiveConnectEffect<String> {

  public SetDocumentLiveConnect() {
    super("setDocument");
  }

  public void ifLoadedE(AppletInternalMethods internals, String value) {
    final EditorCommandHandler eCom = internals.edCommand();
    eCom.setSource(value, internals.style());
  }

  /**
   * The value is discarded here, whereas setBody keeps a value passed before loading.
   */
  public void ifNotLoadedE(AppletInternalMethods internals, String value) {
  }
}
