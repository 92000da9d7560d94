/*
 * Turns a Callback of ActionEvent into an AWT ActionListener whose actionPerformed hands each
 * event straight to the callback's perform.
 */
package com.lorvoria.util.event;

import com.lorvoria.functional.function.Callback;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action listeners made from callbacks.
 */
public final class ActionListeners {
    private ActionListeners() {
    }

    public static ActionListener adapt(final Callback<ActionEvent> callback) {
        return new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                callback.perform(e);
            }
        };
    }
}
