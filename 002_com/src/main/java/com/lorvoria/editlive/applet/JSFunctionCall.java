/*
 * Holds a script function name and its arguments as a list view over the given array. toString
 * formats them through FunctionCallFormatter. Equality compares the name null-safely and the
 * argument lists element by element.
 */
package com.lorvoria.editlive.applet;

import com.lorvoria.editlive.applets.script.FunctionCallFormatter;
import com.lorvoria.editlive.util.core.NullSafeEquals;

import java.util.Arrays;
import java.util.List;

public final class JSFunctionCall {

    private final String functionName;
    private final List<?> functionParameters;

    public JSFunctionCall(String functionName, Object[] functionParameters) {
        // Arrays.asList wraps the array without copying it, so later writes to that array show up
        // in this call's parameters.
        this(functionName, Arrays.asList(functionParameters));
    }

    private JSFunctionCall(String functionName, List<?> functionParameters) {
        this.functionName = functionName;
        this.functionParameters = functionParameters;
    }

    public final String getFunctionName() {
        return this.functionName;
    }

    public final Object[] getFunctionParameters() {
        // A new array is returned each time, so callers may change it without affecting this
        // object.
        return functionParameters.toArray(new Object[functionParameters.size()]);
    }

    @Override
    public final String toString() {
        return FunctionCallFormatter.format(this.functionName, this.functionParameters);
    }

    @Override
    public final int hashCode() {
        // A constant hash stays consistent with equals for any name and arguments, but every
        // instance falls into the same bucket of a hash-based collection.
        return 1;
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof JSFunctionCall) {
            JSFunctionCall other = (JSFunctionCall) o;

            boolean namesEqual = NullSafeEquals.equalsNullSafe(functionName, other.functionName);
            // List.equals compares elements in order using each element's equals, so arguments
            // that are themselves arrays match only when they are the same array instance.
            boolean argsEqual = functionParameters.equals(other.functionParameters);
            return namesEqual && argsEqual;
        } else {
            return false;
        }
    }
}
