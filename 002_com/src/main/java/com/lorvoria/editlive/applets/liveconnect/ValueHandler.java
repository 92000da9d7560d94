/*
 * Adapts NamedHandler for calls with no input that return a value; the Unit input is dropped, and
 * runUnloaded is given no bridge, so the pre-load answer is produced without the bridge's editor
 * state.
 */
package com.lorvoria.editlive.applets.liveconnect;

import com.lorvoria.editlive.applets.AppletBridge;
import com.lorvoria.either.Unit;

public abstract class ValueHandler<B> extends NamedHandler<Unit, B> {

  public ValueHandler(final String name) {
    super(name);
  }

  public abstract B runUnloaded();

  @Override
  public final B invokeUnloaded(final AppletBridge bridge, final Unit input) {
    return runUnloaded();
  }

  public abstract B runLoaded(final AppletBridge bridge);

  @Override
  public final B invokeLoaded(final AppletBridge bridge, final Unit input) {
    return runLoaded(bridge);
  }

}
