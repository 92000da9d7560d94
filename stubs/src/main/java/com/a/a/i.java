package com.a.a;

/**
 * Stand-in for the engine's start-up call, written from its callers. The stand-in needs no
 * set-up, so there is nothing to do.
 */
public final class i {

    private i() {
    }

    public static void a() {
    }
}
