/*
 * Compares two objects where either may be null: two nulls are equal, otherwise the left object's
 * equals decides; areEqual only delegates.
 */
package com.lorvoria.editlive.util.core;

public final class NullSafeEquals {
    public static boolean equalsNullSafe(Object oLeft, Object oRight) {
        if (oLeft == null) {
            return (oRight == null);
        }
        return oLeft.equals(oRight);     //oLeft is not null
    }

    public static boolean areEqual(Object oLeft, Object oRight) {
        return equalsNullSafe(oLeft, oRight);
    }

}
