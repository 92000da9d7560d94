package com.lorvoria.editlive.applets.liveconnect;

import com.lorvoria.editlive.applets.AppletBridge;
import com.lorvoria.either.Unit;

/**
 * Adapts NamedHandler for calls with neither input nor result: the final invoke methods ignore the
 * Unit input, call the matching run method with the bridge, and return Unit.INSTANCE. Both run
 * methods receive the bridge, unlike the unloaded method of ValueHandler.
 */
public abstract class VoidHandler extends NamedHandler<Unit, Unit> {

  public VoidHandler(final String name) {
    super(name);
  }

  public abstract void runUnloaded(final AppletBridge bridge);

  @Override
  public final Unit invokeUnloaded(final AppletBridge bridge, final Unit input) {
    runUnloaded(bridge);
    return Unit.INSTANCE;
  }

  public abstract void runLoaded(final AppletBridge bridge);

  @Override
  public final Unit invokeLoaded(final AppletBridge bridge, final Unit input) {
    runLoaded(bridge);
    return Unit.INSTANCE;
  }

}
