/*
 * Adapts NamedHandler for calls that take a value and return nothing: subclasses implement
 * runUnloaded and runLoaded, and the final invoke methods call them and return Unit.INSTANCE.
 * Because the invoke methods are final, a subclass can only change behaviour through the run
 * methods.
 */
package com.lorvoria.editlive.applets.liveconnect;

import com.lorvoria.editlive.applets.AppletBridge;
import com.lorvoria.either.Unit;

public abstract class TypedHandler<A> extends NamedHandler<A, Unit> {

  public TypedHandler(final String name) {
    super(name);
  }

  public abstract void runUnloaded(final AppletBridge bridge, final A value);

  @Override
  public final Unit invokeUnloaded(final AppletBridge bridge, final A value) {
    runUnloaded(bridge, value);
    return Unit.INSTANCE;
  }

  public abstract void runLoaded(final AppletBridge bridge, final A value);

  @Override
  public final Unit invokeLoaded(final AppletBridge bridge, final A value) {
    runLoaded(bridge, value);
    return Unit.INSTANCE;
  }

}
