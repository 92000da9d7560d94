/*
 * Stand-in for the name-mangled spelling engine's start-up call, written from its callers.
 */
package com.a.a;

/**
 * The stand-in needs no set-up, so there is nothing to do.
 */
public final class i {

    private i() {
    }

    public static void a() {
    }
}
