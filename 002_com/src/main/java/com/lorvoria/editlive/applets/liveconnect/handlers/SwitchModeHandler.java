/*
 * Switches the editor mode once loaded: ModeNames.FROM_NAME turns the mode name into a mode, which
 * is passed to ModeSwitcher together with the command handler's broadcaster. Before load the
 * request is ignored.
 */
package com.lorvoria.editlive.applets.liveconnect.handlers;

import com.lorvoria.editlive.applets.AppletBridge;
import com.lorvoria.editlive.applets.liveconnect.TypedHandler;
import com.lorvoria.editlive.applets.modes.ModeNames;
import com.lorvoria.editlive.java2.editor.actions.ModeSwitcher;

public final class SwitchModeHandler extends TypedHandler<String> {

  public SwitchModeHandler() {
    super("switchMode");
  }

  @Override
  public void runUnloaded(final AppletBridge bridge, final String mode) {
    // no-op
  }

  @Override
  public void runLoaded(final AppletBridge bridge, final String mode) {
    ModeSwitcher.switchMode(
        ModeNames.FROM_NAME.apply(mode),
        bridge.getCommandHandler().broadcaster);
  }

}
