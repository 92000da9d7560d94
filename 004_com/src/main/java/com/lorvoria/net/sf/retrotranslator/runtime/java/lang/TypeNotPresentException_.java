/*
 * Unchecked exception that keeps a type name and a cause, building its message as "Type <name> not
 * present".
 */
package com.lorvoria.net.sf.retrotranslator.runtime.java.lang;

public class TypeNotPresentException_ extends RuntimeException {
    
    private String typeName;

    public TypeNotPresentException_(String typeName, Throwable cause) {
        super("Type " + typeName + " not present", cause);
        this.typeName = typeName;
    }
    
    public String typeName() {
        return typeName;
    }
}
