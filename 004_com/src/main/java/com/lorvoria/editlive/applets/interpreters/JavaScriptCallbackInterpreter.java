/*
 * Wraps the raw string with Optional.fromNullable and maps any present value through
 * JSFunctionCalls.nu to build a JavaScript function call; no check for the empty string is made
 * here.
 */
package com.lorvoria.editlive.applets.interpreters;

import com.lorvoria.collections.immutable.Optional;
import com.lorvoria.editlive.applet.JSFunctionCall;
import com.lorvoria.editlive.java2.editor.customactions.JSFunctionCalls;
import com.lorvoria.functional.closures.F;

class JavaScriptCallbackInterpreter implements Interpreter<Optional<JSFunctionCall>> {
    public Optional<JSFunctionCall> resolve(String s) {
        return Optional.fromNullable(s).map(new F<String, JSFunctionCall>() {
            public JSFunctionCall apply(String s) {
                return JSFunctionCalls.nu(s);
            }
        });
    }
}
