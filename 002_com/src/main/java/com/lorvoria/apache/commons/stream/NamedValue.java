/*
 * Holds an optional name; equality and the hash code depend only on that name, with the hash also
 * mixing in the runtime class. toString always reports "value=null" after the name.
 */
package com.lorvoria.apache.commons.stream;

import com.lorvoria.editlive.util.core.NullSafeEquals;

public class NamedValue {

    private final String name;

    public NamedValue() {
        this((String) null);
    }

    public NamedValue(final String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "name=" + name + ", value=" + (Object)null;
    }

    @Override
    public boolean equals(final Object other) {
        // Identity returns true at once; otherwise any NamedValue with an equal name is equal, and
        // two null names also count as equal.
        boolean result = this == other;
        if(   ! result ) {
            if(other instanceof NamedValue) {
                final NamedValue that = (NamedValue) other;
                result = NullSafeEquals.areEqual(this.name, that.name) && NullSafeEquals.areEqual(null, null);
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        int hash = this.getClass().hashCode();
        // A null name contributes 0, so the hash is then just the class hash.
        hash ^= name == null ? 0 : name.hashCode();
        return hash;
    }
}
