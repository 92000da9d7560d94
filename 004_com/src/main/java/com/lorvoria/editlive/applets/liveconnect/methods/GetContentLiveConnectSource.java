/*
 * Builds the "getContent" method by mapping the result of the "getDocument" thunk through the
 * return-body-only setting of the command handler.
 */
package com.lorvoria.editlive.applets.liveconnect.methods;

import com.lorvoria.editlive.applets.AppletInternalMethods;
import com.lorvoria.editlive.applets.GetContentHelper;
import com.lorvoria.editlive.applets.liveconnect.framework.LiveConnectThunk;
import com.lorvoria.functional.closures.F;

public class GetContentLiveConnectSource {

  /**
   * Only the static factory is meant to be used, so no instances are made.
   */
  private GetContentLiveConnectSource() {
  }

  /**
   * The closure captures these internals and calls their edCommand() when it runs, not when the
   * thunk is built.
   */
  public static LiveConnectThunk<String> get(final AppletInternalMethods internals) {
    return new GetDocumentLiveConnect().mapE("getContent", new F<String, String>() {
      public String apply(String document) {
        return new GetContentHelper().applyReturnBodyOnlySetting(document, internals.edCommand());
      }
    });
  }
}
