/*
 * Pairs a name with a JSFunctionCall as an immutable value with equality by both parts. Instances
 * are made only through the static factory because the constructor is private.
 */
package com.lorvoria.editlive.recovery;

import com.lorvoria.editlive.applet.JSFunctionCall;

/**
 * A <tt>JSFunctionCall</tt> with a name.
 */
public final class NamedJSCall {
    public final String name;
    public final JSFunctionCall call;

    private NamedJSCall(String name, JSFunctionCall call) {
        this.name = name;
        this.call = call;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + ": " + call.toString() + ' ' + name;
    }

    @Override
    public int hashCode() {
        // Every instance returns the same hash, so any two equal instances always agree on it, and
        // hash-based collections fall back on equals to tell instances apart.
        return 42;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof NamedJSCall)) {
            return false;
        }

        final NamedJSCall o = (NamedJSCall)other;

        // Compares name first, then call, through their own equals.
        return name.equals(o.name) &&
               call.equals(o.call);
    }
    
    public static NamedJSCall of(String name, JSFunctionCall call) {
        return new NamedJSCall(name, call);
    }
}
