/*
 * Adapts a one-argument side effect to LiveConnectF1. The final ifLoaded and ifNotLoaded call the
 * void ifLoadedE or ifNotLoadedE hooks and return Unit.unit, so subclasses supply no return value.
 */
package com.lorvoria.editlive.applets.liveconnect.framework;

import com.lorvoria.editlive.applets.AppletInternalMethods;
import com.lorvoria.functional.data.Unit;

public abstract class LiveConnectEffect<A> extends LiveConnectF1<A, Unit> {

    public LiveConnectEffect(String name) {
        super(name);
    }

    /**
     * Runs when the executor finds loading complete; ifNotLoadedE runs otherwise.
     */
    public abstract void ifLoadedE(AppletInternalMethods internals, A a);

    public abstract void ifNotLoadedE(AppletInternalMethods internals, A a);

    @Override
    public final Unit ifLoaded(AppletInternalMethods internals, A a) {
        ifLoadedE(internals, a);
        return Unit.unit;
    }

    @Override
    public final Unit ifNotLoaded(AppletInternalMethods internals, A a) {
        ifNotLoadedE(internals, a);
        return Unit.unit;
    }
}
