/*
 * Static helpers for parsing Boolean text and comparing two Boolean values.
 */
package com.lorvoria.net.sf.retrotranslator.runtime.java.lang;

public class _Boolean {
    
    public static boolean parseBoolean(String s) {
        return Boolean.valueOf(s);
    }
    
    public static int compareTo(Boolean self, Boolean other) {
        // Orders false before true: equal values give 0, true against false gives 1, false against
        // true gives -1; a null argument throws NullPointerException.
        return (self.booleanValue() == other.booleanValue()) ? 0 : (self.booleanValue() ? 1 : -1);
    }
}
