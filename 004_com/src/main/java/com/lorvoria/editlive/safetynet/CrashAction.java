package com.lorvoria.editlive.safetynet;

import com.lorvoria.editlive.applet.JSFunctionCall;

/**
 * An option the page offers on the crash screen: the button text and the page function it calls.
 */
public final class CrashAction {

    private final String text;
    private final JSFunctionCall function;

    private CrashAction(final String text, final JSFunctionCall function) {
        this.text = text;
        this.function = function;
    }

    public static CrashAction nu(final String text, final JSFunctionCall function) {
        return new CrashAction(text, function);
    }

    public String getText() {
        return text;
    }

    public JSFunctionCall getFunction() {
        return function;
    }
}
