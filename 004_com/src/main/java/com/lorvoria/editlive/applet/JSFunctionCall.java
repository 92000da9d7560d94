/*
 * Holds a JavaScript function name and its argument array as a value object that compares by name
 * and array contents.
 */
package com.lorvoria.editlive.applet;

import com.lorvoria.editlive.util.core.ComparisonUtils;

public class JSFunctionCall {

	private final String  functionName;
	private final Object[] functionParameters;
	
	public JSFunctionCall(String functionName, Object[] functionParameters) {
		this.functionName = functionName;
		this.functionParameters = functionParameters;
	}

	public String getFunctionName() {
		return functionName;
	}

	public Object[] getFunctionParameters() {
		return functionParameters;
	}

	public int hashCode() {
		// A constant hash keeps the equals and hashCode contract whatever the arrays hold, though
		// every instance falls in the same hash bucket.
		return 1;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof JSFunctionCall))
			return false;
		final JSFunctionCall other = (JSFunctionCall) obj;
		// Parameters are compared with deepArrayEquals rather than by array identity, so two
		// separately built arrays can still make the calls equal.
		return ComparisonUtils.areEqual(functionName, other.functionName)
				&&  ComparisonUtils.deepArrayEquals(functionParameters, other.functionParameters);
	}
}
