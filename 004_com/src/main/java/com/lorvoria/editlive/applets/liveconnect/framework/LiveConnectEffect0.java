/*
 * Adapts an argument-free side effect to LiveConnectF1. The executor passes Unit.unit as the
 * argument, the Unit overloads ignore it and call the void ifLoadedE or ifNotLoadedE hooks, and
 * Unit.unit is returned.
 */
package com.lorvoria.editlive.applets.liveconnect.framework;

import com.lorvoria.editlive.applets.AppletInternalMethods;
import com.lorvoria.functional.data.Unit;

/**
 * Extends the raw LiveConnectF1, so the executor's generic call reaches the Object-typed overloads
 * below.
 */
public abstract class LiveConnectEffect0 extends LiveConnectF1 {

    public LiveConnectEffect0(String name) {
        super(name);
    }

    public abstract void ifLoadedE(AppletInternalMethods internals);

    public abstract void ifNotLoadedE(AppletInternalMethods internals);

    public final Unit ifLoaded(AppletInternalMethods internals, Unit unused) {
        ifLoadedE(internals);
        return Unit.unit;
    }

    public final Unit ifNotLoaded(AppletInternalMethods internals, Unit unused) {
        ifNotLoadedE(internals);
        return Unit.unit;
    }

    // The superclass is used raw, so its erased methods are routed to the Unit versions explicitly
    public Object ifNotLoaded(AppletInternalMethods internals, Object unused) {
        // The Effect0 overload of LiveConnectExecutor.execute supplies Unit.unit, so this cast
        // succeeds on that path; any other argument type would throw ClassCastException.
        return ifNotLoaded(internals, (Unit) unused);
    }

    public Object ifLoaded(AppletInternalMethods internals, Object unused) {
        return ifLoaded(internals, (Unit) unused);
    }

}
