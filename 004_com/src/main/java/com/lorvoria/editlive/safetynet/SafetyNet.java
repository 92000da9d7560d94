package com.lorvoria.editlive.safetynet;

import com.lorvoria.functional.closures.Effect;
import com.lorvoria.functional.closures.Effect1;

/**
 * Runs an effect and hands anything it throws to a handler instead of letting it escape.
 */
public class SafetyNet {

    private SafetyNet() {
    }

    public static void safetyNet(Effect effect, Effect1<Throwable> onFailure) {
        try {
            effect.perform();
        } catch (Throwable t) {
            onFailure.perform(t);
        }
    }
}
