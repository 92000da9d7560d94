/*
 * Switches the editor mode for "switchMode". It resolves the raw string through the mode
 * interpreter and passes the result to SwitchEventThing with the command handler; requests made
 * before loading are ignored.
 */
package com.lorvoria.editlive.applets.liveconnect.methods;

import com.lorvoria.editlive.applets.AppletInternalMethods;
import com.lorvoria.editlive.applets.enums.Mode;
import com.lorvoria.editlive.applets.interpreters.Interpreters;
import com.lorvoria.editlive.applets.liveconnect.framework.LiveConnectEffect;
import com.lorvoria.editlive.java2.editor.customactions.SwitchEventThing;

public class SwitchModeLiveConnect extends LiveConnectEffect<String> {
  public SwitchModeLiveConnect() {
    super("switchMode");
  }

  public void ifLoadedE(AppletInternalMethods internals, String rawMode) {
    // A new Interpreters is built on each call, and how an unknown mode string is handled depends
    // on resolve.
    final Mode mode = new Interpreters().mode.resolve(rawMode);
    SwitchEventThing.switchTo(mode, internals.edCommand());
  }

  public void ifNotLoadedE(AppletInternalMethods internals, String p) {

  }
}
