/*
 * Runs JavaScript functions by building a call string with JSSerializer and passing it to eval on
 * a JSObject. Every overload ends in invokeFunction(String, Object[]), which logs and swallows any
 * exception. The async forms wrap that call in an Effect handed to AsyncEffectRunner, and
 * invokeFunctionF returns such an Effect for the caller to run later.
 */
package com.lorvoria.editlive.applets.js;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.applet.JSFunctionCall;
import com.lorvoria.editlive.java2.editor.customactions.JSFunctionCalls;
import com.lorvoria.functional.closures.Effect;
import com.lorvoria.functional.closures.Thunk;
import com.lorvoria.threading.api.AsyncEffectRunner;

import java.util.Collection;

import netscape.javascript.JSObject;

public class DefaultJSInvoker implements JSInvoker {

   private final static Log log = LogFactory.getLog(DefaultJSInvoker.class);

   /**
    * Held as a Thunk so the JSObject is fetched at each eval rather than when the invoker is
    * built.
    */
   private final Thunk<JSObject> jsObject;

   public DefaultJSInvoker(Thunk<JSObject> jsObject) {
      this.jsObject = jsObject;
   }

   public void invokeFunctionAsync(final JSFunctionCall functionCall) {
      invokeFunctionAsync(functionCall.getFunctionName(), functionCall.getFunctionParameters());
   }

   /**
    * The Effect captures the parameters; because invokeFunction catches everything, errors from
    * the deferred call reach only the debug log, never the caller.
    */
   public void invokeFunctionAsync(final String functionName, final Object[] parameters) {
      final Effect task = new Effect() {
         public void perform() {
            invokeFunction(functionName, parameters);
         }
      };

      AsyncEffectRunner.runAsync(task);
   }

   public void invokeFunctionAsync(final String functionName, final Collection<Object> args) {
      JSFunctionCall function = JSFunctionCalls.nu(functionName, args);
      invokeFunctionAsync(function);
   }

   public void invokeFunction(JSFunctionCall functionCall) {
      invokeFunction(functionCall.getFunctionName(), functionCall.getFunctionParameters());
   }

   public void invokeFunction(String function, Object[] args) {
      // Any exception from serializing or eval, including one from jsObject.get(), is caught and
      // logged at debug level.
      try {
         javaScriptEvalFunction(function, args);
      } catch (Exception e) {
         log.debug("Error while invoking javascript function.", e);
      }
   }

   public void invokeFunction(String function, Collection<Object> args) {
      invokeFunction(JSFunctionCalls.nu(function, args));
   }


   public Effect invokeFunctionF(final JSFunctionCall functionCall) {
      return new Effect() {
         public void perform() {
            invokeFunction(functionCall);
         }
      };
   }

   private void javaScriptEvalFunction(String function, Object[] args) {
      final JSSerializer serializer = new JSSerializer();
      // For example, function f with arguments a and b"c becomes f("a", "b\"c"); each argument is
      // quoted and escaped.
      String call = serializer.serializeFunctionCall(function, args);
      eval(call);
   }

   /**
    * Evaluates a string of JavaScript by invoking jsobject.eval(javaScriptString).
    */
   protected void eval(final String javaScriptString) {
      log.debug("jsobject eval: " + javaScriptString + " on object: " + jsObject);
      jsObject.get().eval(javaScriptString);
   }
}
