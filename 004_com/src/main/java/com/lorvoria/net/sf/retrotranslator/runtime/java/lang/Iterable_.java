/*
 * Declares a one-method contract for objects that hand out an Iterator over T values.
 */
package com.lorvoria.net.sf.retrotranslator.runtime.java.lang;

import java.util.Iterator;

public interface Iterable_<T> {
    
    public Iterator<T> iterator();
}
