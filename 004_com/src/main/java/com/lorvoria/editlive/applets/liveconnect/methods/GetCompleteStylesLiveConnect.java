/*
 * Returns the complete CSS of the stored editor's HTML document for "getCompleteStyles". It falls
 * back to an empty string when the editor is not loaded, when there is no command handler, or when
 * there is no stored editor.
 */
package com.lorvoria.editlive.applets.liveconnect.methods;

import com.lorvoria.editlive.applets.AppletInternalMethods;
import com.lorvoria.editlive.applets.liveconnect.framework.LiveConnectThunk;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.EPane;
import com.lorvoria.editlive.util.core.CSSUtils;

public class GetCompleteStylesLiveConnect extends LiveConnectThunk<String> {

  public GetCompleteStylesLiveConnect() {
    super("getCompleteStyles");
  }

  public String ifLoadedE(AppletInternalMethods internals) {
    // ret is assigned exactly once on each of the three branches, so neither fallback returns
    // null.
    final String ret;
    final EditorCommandHandler editorCommandHandler = internals.edCommand();
    if (editorCommandHandler != null) {
      final EPane storedEditor = editorCommandHandler.getStoredEditor();
      if (storedEditor != null) {
        ret = CSSUtils.getCompleteStyles(storedEditor.getHTMLDocument());
      } else {
        ret = "";
      }
    } else {
      ret = "";
    }

    return ret;
  }

  /**
   * Before loading there is no document to read styles from, so the result is an empty string.
   */
  public String ifNotLoadedE(AppletInternalMethods internals) {
    return "";
  }
}
