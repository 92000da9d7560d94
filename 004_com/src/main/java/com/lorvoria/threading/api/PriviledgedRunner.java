package com.lorvoria.threading.api;

import com.lorvoria.functional.closures.Thunk;

import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Runs work with the editor's own permissions, whoever calls it (a script on the page calls in
 * with fewer rights than the applet has).
 */
public class PriviledgedRunner {

    private PriviledgedRunner() {
    }

    /**
     * A thunk that runs the given one inside a privileged block.
     */
    public static <B> Thunk<B> runPrivilegedF(final Thunk<B> thunk) {
        return new Thunk<B>() {
            public B get() {
                return AccessController.doPrivileged(new PrivilegedAction<B>() {
                    public B run() {
                        return thunk.get();
                    }
                });
            }
        };
    }
}
