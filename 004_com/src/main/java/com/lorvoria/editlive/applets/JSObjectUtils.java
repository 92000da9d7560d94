/*
 * Calls the page's EditLiveJava functions on a JSObject, either to set a form field's value or to
 * submit. Each helper wraps the function name and string arguments in a JSFunctionCall and runs it
 * through a newly created invoker.
 */
package com.lorvoria.editlive.applets;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.applet.JSFunctionCall;

import netscape.javascript.JSObject;

public class JSObjectUtils {
    
    private final static Log log = LogFactory.getLog(JSObjectUtils.class);

    private JSObjectUtils() {}

    public static void setFormValue(JSObject webJSObject, String sName, String sContent) {
        log.debug("Calling setFormValue for field " + sName);
        invokeFunction(webJSObject, "EditLiveJava.DOM.setFormValue", new String[] { sName, sContent });
    }
        
    public static void callSubmit(JSObject webJSObject, String sName) {
        log.debug("Calling EditLiveJava.submit with applet name " + sName);
        invokeFunction(webJSObject, "EditLiveJava.submit", new String[] { sName });
    }
    
    private static void invokeFunction(JSObject jSObject, String functioName, String[] args) {
        // Each call makes a new factory and invoker and uses the synchronous invokeFunction form,
        // not the async one.
        new JSInvokerFactory().createJSInvoker(jSObject).invokeFunction(new JSFunctionCall(functioName, args));
    }

}
