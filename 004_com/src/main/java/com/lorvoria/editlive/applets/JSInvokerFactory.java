package com.lorvoria.editlive.applets;

/**
 * Makes the invoker that runs functions on a page window.
 */
public class JSInvokerFactory {

    public JSInvoker createJSInvoker(Object jsObject) {
        return new JSInvoker(jsObject);
    }
}
