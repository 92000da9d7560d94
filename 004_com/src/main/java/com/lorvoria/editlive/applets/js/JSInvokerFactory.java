/*
 * Builds the default invoker around a supplier of the JSObject, which is fetched again at each
 * call.
 */
package com.lorvoria.editlive.applets.js;

import com.lorvoria.functional.closures.Thunk;

import netscape.javascript.JSObject;

public class JSInvokerFactory {

   public JSInvoker createJSInvoker(final Thunk<JSObject> jsobject) {
      return new DefaultJSInvoker(jsobject);
   }
}
