/*
 * Orders two VersionNumbers lexicographically over their four components, deciding at the first
 * unequal pair.
 */
package com.lorvoria.version.util;

import com.lorvoria.version.platform.Ordering;
import com.lorvoria.version.platform.VersionNumber;

import java.util.Iterator;
import java.util.List;

public final class VersionComparator {

  public static Ordering compare(VersionNumber v1, VersionNumber v2) {
        final List<Integer> l1 = v1.toList();
        final List<Integer> l2 = v2.toList();
        if (l1 != null && l2 != null && l1.size() == l2.size()) {
            final Iterator<Integer> i1 = l1.iterator();
            final Iterator<Integer> i2 = l2.iterator();
            while (i1.hasNext()) {
                final Integer a = i1.next();
                final Integer b = i2.next();
                if (a > b) return Ordering.GT;
                else if (a < b) return Ordering.LT;
                else continue;
            }
            // Reached only when every component matches.
            return Ordering.EQ;
        } else {
            throw new RuntimeException("incomparable versions - this is a bug");
        }
    }

}
