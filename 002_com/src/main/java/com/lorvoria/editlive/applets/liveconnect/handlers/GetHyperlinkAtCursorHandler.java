/*
 * Reads the hyperlink at the cursor from the bean once loaded, and returns an empty string before
 * load.
 */
package com.lorvoria.editlive.applets.liveconnect.handlers;

import com.lorvoria.editlive.applets.AppletBridge;
import com.lorvoria.editlive.applets.liveconnect.NamedHandler;
import com.lorvoria.functional.function.Supplier;

public final class GetHyperlinkAtCursorHandler extends NamedHandler<Boolean, String> {

  public GetHyperlinkAtCursorHandler() {
    super("getHyperlinkAtCursor");
  }

  @Override
  public String invokeUnloaded(AppletBridge bridge, Boolean input) {
    return "";
  }

  @Override
  public String invokeLoaded(final AppletBridge bridge, Boolean deprecated) {
    final Supplier<String> getHyperlink = new Supplier<String>() {
        @Override
        public String get() {
            return bridge.getBean().getHyperlinkAtCursor();
        }
    };
    // When the flag is true, the bean is read directly within this call; otherwise the same
    // supplier runs through the editor pane's dispatcher with runSync, and its untyped result is
    // cast to String.
    if (deprecated) {
        return getHyperlink.get();
    } else {
        return (String) bridge.getCommandHandler().getEPane().getDispatcher().runSync(getHyperlink);
    }
  }
}
