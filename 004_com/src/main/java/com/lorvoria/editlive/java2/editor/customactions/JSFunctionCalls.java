/*
 * Static factory methods that build a JSFunctionCall from a function path and parameters given as
 * a collection, an array or nothing at all; each overload ends in the JSFunctionCall constructor
 * with an Object array.
 */
package com.lorvoria.editlive.java2.editor.customactions;

import com.lorvoria.editlive.applet.JSFunctionCall;

import java.util.Collection;

public class JSFunctionCalls {
    private JSFunctionCalls() {
    }

    public static JSFunctionCall nu(String functionPath, Collection<Object> parameters) {
        // toArray copies the collection's elements into a new array in its iteration order.
        return new JSFunctionCall(functionPath, parameters.toArray());
    }

    public static JSFunctionCall nu(String functionPath, Object[] parameters) {
        return new JSFunctionCall(functionPath, parameters);
    }

    public static JSFunctionCall nu(String functionPath) {
        // Passes an empty array, so the call carries zero parameters.
        return JSFunctionCalls.nu(functionPath, new Object[0]);
    }

}
