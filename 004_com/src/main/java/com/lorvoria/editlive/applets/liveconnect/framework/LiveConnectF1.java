/*
 * A named LiveConnect call from A to B, with one behaviour for after the editor has loaded and a
 * fallback for before; the executor logs the name.
 */
package com.lorvoria.editlive.applets.liveconnect.framework;

import com.lorvoria.editlive.applets.AppletInternalMethods;

public abstract class LiveConnectF1<A, B> {

    private final String name;

    public LiveConnectF1(String name) {
        this.name = name;
    }

    public final String name() {
        return name;
    }

    public abstract B ifLoaded(AppletInternalMethods internals, A a);

    public abstract B ifNotLoaded(AppletInternalMethods internals, A a);

}
