/*
 * Inserts an HTML fragment at the cursor for "insertHTMLAtCursor" by running the custom insert
 * action on the stored editor's HTML pane and its document modifier.
 */
package com.lorvoria.editlive.applets.liveconnect.methods;

import com.lorvoria.editlive.applets.AppletInternalMethods;
import com.lorvoria.editlive.applets.liveconnect.framework.LiveConnectEffect;
import com.lorvoria.editlive.java2.editor.EPane;
import com.lorvoria.editlive.java2.editor.customactions.CustomAction;

public class InsertHTMLAtCursorLiveConnect extends LiveConnectEffect<String> {

  public InsertHTMLAtCursorLiveConnect() {
    super("insertHTMLAtCursor");
  }

  public void ifLoadedE(AppletInternalMethods internals, String html) {
    final EPane storedEditor = internals.edCommand().getStoredEditor();
    CustomAction.insertHTMLAction(storedEditor.getHTMLPane(), storedEditor.getDocumentModifier(), html);
  }

  /**
   * The HTML is dropped rather than queued, so an insert made before loading has no later effect.
   */
  public void ifNotLoadedE(AppletInternalMethods internals, String p) {

  }
}
