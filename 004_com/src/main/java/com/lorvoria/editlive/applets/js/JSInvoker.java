/*
 * Declares ways to call a JavaScript function by name with arguments given as an array, a
 * collection or a JSFunctionCall, either at once, asynchronously, or as an Effect returned for
 * later running.
 */
package com.lorvoria.editlive.applets.js;

import com.lorvoria.editlive.applet.JSFunctionCall;
import com.lorvoria.functional.closures.Effect;

import java.util.Collection;

public interface JSInvoker {

   void invokeFunctionAsync(final JSFunctionCall functionCall);

   void invokeFunctionAsync(final String functionName, final Object[] parameters);

   void invokeFunctionAsync(final String functionName, final Collection<Object> args);

   void invokeFunction(JSFunctionCall functionCall);

   void invokeFunction(String function, Object[] args);

   void invokeFunction(String function, Collection<Object> args);

   Effect invokeFunctionF(final JSFunctionCall functionCall);

}
