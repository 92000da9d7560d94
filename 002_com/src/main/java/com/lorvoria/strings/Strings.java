package com.lorvoria.strings;

import java.util.Iterator;

/**
 * Tests and joins of text.
 */
public final class Strings {

    private Strings() {
    }

    /**
     * True for null and for text of white space only.
     */
    public static boolean isBlank(final String s) {
        return s == null || s.trim().length() == 0;
    }

    public static String join(final String separator, final Iterable<?> parts) {
        final StringBuilder joined = new StringBuilder();
        for(final Iterator<?> it = parts.iterator(); it.hasNext();) {
            joined.append(it.next());
            if(it.hasNext()) {
                joined.append(separator);
            }
        }
        return joined.toString();
    }
}
