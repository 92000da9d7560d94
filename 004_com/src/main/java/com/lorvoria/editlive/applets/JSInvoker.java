package com.lorvoria.editlive.applets;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.applet.JSFunctionCall;
import com.lorvoria.editlive.common.pool.TaskRunner;

import netscape.javascript.JSObject;

/**
 * This is a JavaScript caller class that can be used as a wrapper for 
 * a JSObject.
 * 
 * Its primary goal is to provide thread management around calling of 
 * JavaScript functions.
 */
public class JSInvoker {

	private final static Log log = LogFactory.getLog(JSInvoker.class);

	/**
	 * Held as Object and cast only in eval.
	 */
	private final Object jsObject;

	public JSInvoker(final Object jsObject) {
		this.jsObject = jsObject;
	}

	public void invokeFunctionAsync(JSFunctionCall functioncall) {
		invokeFunctionAsync(functioncall.getFunctionName(), functioncall.getFunctionParameters());
	}

	/**
	 * Returns immediately; any failure is logged at debug level on the pool thread and never
	 * reaches the caller.
	 */
	public void invokeFunctionAsync(final String functionName, final Object[] parameters) {
		// Evaluate the JavaScript off the calling thread.
		Runnable task = new Runnable() {
			public void run() {
				invokeFunction(functionName, parameters);
			}
		};
		TaskRunner.runAsync(task);
	}

	public void invokeFunction(JSFunctionCall functioncall) {
		invokeFunction(functioncall.getFunctionName(), functioncall.getFunctionParameters());
	}

	/**
	 * Serialization and eval errors, including a jsObject that is not a JSObject, are swallowed
	 * here.
	 */
	public void invokeFunction(final String function, final Object[] args) {
		try {
			javaScriptEvalFunction(function, args);
		} catch (Exception e) {
			// Failures are only logged at debug level.
			log.debug("Error while invoking javascript function.", e);
		}
	}

	private void javaScriptEvalFunction(final String function, final Object[] args) {
		JSSerializer jsSerializer = new JSSerializer();
		String call = jsSerializer.serializeFunctionCall(function, args);
		eval(call);
	}

	/**
	 * Protected so subclasses can replace how the string is evaluated.
	 */
	protected void eval(String javaScriptString) {
		log.debug("jsobject eval: " + javaScriptString + " on object: " + jsObject);
		((JSObject)jsObject).eval(javaScriptString);
	}
}
