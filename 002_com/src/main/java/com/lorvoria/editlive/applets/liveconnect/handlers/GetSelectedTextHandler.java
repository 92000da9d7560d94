/*
 * Returns the selected text from EditorText.getSelectedText once loaded; before load it returns an
 * empty string instead of reaching the command handler.
 */
package com.lorvoria.editlive.applets.liveconnect.handlers;

import com.lorvoria.editlive.applets.AppletBridge;
import com.lorvoria.editlive.applets.liveconnect.ValueHandler;
import com.lorvoria.editlive.common.EditorText;

public final class GetSelectedTextHandler extends ValueHandler<String> {

  public GetSelectedTextHandler() {
    super("getSelectedText");
  }

  @Override
  public String runUnloaded() {
    return "";
  }

  @Override
  public String runLoaded(final AppletBridge bridge) {
    return EditorText.getSelectedText(
        bridge.getCommandHandler());
  }

}
