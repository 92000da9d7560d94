/*
 * Declares a yes-or-no test on a single object of any type.
 */
package com.lorvoria.editlive.java2.editor.attributes.filter.engine;

public interface UnaryPredicate {
    
    public boolean accept(Object o);
}
