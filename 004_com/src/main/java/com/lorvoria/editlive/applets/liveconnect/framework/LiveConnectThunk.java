/*
 * Adapts an argument-free, value-returning call to LiveConnectF1. The executor passes Unit.unit,
 * which the Unit overloads ignore before calling ifLoadedE or ifNotLoadedE. mapE derives a new
 * named thunk by applying a function to either result. unital and fromThunk build thunks that
 * behave the same whether or not the editor has loaded.
 */
package com.lorvoria.editlive.applets.liveconnect.framework;

import com.lorvoria.editlive.applets.AppletInternalMethods;
import com.lorvoria.functional.closures.F;
import com.lorvoria.functional.closures.Thunk;
import com.lorvoria.functional.data.Unit;

public abstract class LiveConnectThunk<B> extends LiveConnectF1 {

    /**
     * Set to this in the constructor; mapE reads it through LiveConnectThunk.this to reach the
     * source thunk's hooks.
     */
    private final LiveConnectThunk<B> that;

    public LiveConnectThunk(final String name) {
        super(name);
        this.that = this;
    }

    public abstract B ifLoadedE(AppletInternalMethods internals);

    public abstract B ifNotLoadedE(AppletInternalMethods internals);

    public final B ifLoaded(AppletInternalMethods internals, Unit ignoredParameter) {
        return ifLoadedE(internals);
    }

    public final B ifNotLoaded(AppletInternalMethods internals, Unit ignoredParameter) {
        return ifNotLoadedE(internals);
    }

    // The superclass is used raw, so its erased methods are routed to the Unit versions explicitly
    public Object ifNotLoaded(AppletInternalMethods internals, Object ignoredParameter) {
        return ifNotLoaded(internals, (Unit) ignoredParameter);
    }

    public Object ifLoaded(AppletInternalMethods internals, Object ignoredParameter) {
        return ifLoaded(internals, (Unit) ignoredParameter);
    }

    /**
     * For example, mapping a String thunk with a function from String to Boolean gives a Boolean
     * thunk. Each of its branches runs the matching source branch and then the function, and it is
     * logged under mappedName.
     */
    public final <C> LiveConnectThunk<C> mapE(final String mappedName, final F<B, C> f) {
        return new LiveConnectThunk<C>(mappedName) {
            public C ifLoadedE(AppletInternalMethods internals) {
                return f.apply(LiveConnectThunk.this.that.ifLoadedE(internals));
            }

            public C ifNotLoadedE(AppletInternalMethods internals) {
                return f.apply(LiveConnectThunk.this.that.ifNotLoadedE(internals));
            }
        };
    }

    /**
     * Returns the given value in both states without touching internals.
     */
    public static <T> LiveConnectThunk<T> unital(final String name, final T unit) {
        return new LiveConnectThunk<T>(name) {

            public T ifLoadedE(AppletInternalMethods internals) {
                return unit;
            }

            public T ifNotLoadedE(AppletInternalMethods internals) {
                return unit;
            }
        };
    }

    /**
     * Calls thunk.get() on every invocation in either state, so the value is computed afresh each
     * time.
     */
    public static <T> LiveConnectThunk<T> fromThunk(final String name, final Thunk<T> thunk) {
        return new LiveConnectThunk<T>(name) {

            public T ifLoadedE(AppletInternalMethods internals) {
                return thunk.get();
            }

            public T ifNotLoadedE(AppletInternalMethods internals) {
                return thunk.get();
            }
        };
    }

}
