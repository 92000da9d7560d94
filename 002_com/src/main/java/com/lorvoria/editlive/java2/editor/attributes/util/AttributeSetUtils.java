/*
 * Static helpers that MapAttributeSet uses for bulk removal, setting the resolve parent and
 * checking values. They work only through the MutableAttributeSet methods removeAttribute,
 * addAttribute and getAttribute. The target's own rules therefore apply, such as MapAttributeSet's
 * fallback to its resolve parent.
 */
package com.lorvoria.editlive.java2.editor.attributes.util;

import com.lorvoria.collections.immutable.AttributePair;

import java.util.Enumeration;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;

import static com.lorvoria.editlive.java2.editor.attributes.css.AttributePairs.resolvePairs;

public final class AttributeSetUtils {

    public static void removeAll(MutableAttributeSet to,
                                 Enumeration<?> attributeNames) {
        // The enumeration should not come from the target itself. For MapAttributeSet, the names
        // are an enumeration over the map's key set, so removing while iterating can make
        // nextElement throw ConcurrentModificationException.
        while (attributeNames.hasMoreElements()) {
            to.removeAttribute(attributeNames.nextElement());
        }
    }

    public static void setResolveAttribute(MutableAttributeSet to,
                                           AttributeSet value) {
        // MapAttributeSet's addAttribute also updates its cached resolve parent from this entry.
        to.addAttribute(StyleConstants.ResolveAttribute, value);
    }

    /**
     * Tests whether the destination attribute has
     * a value equal (via equals()) to that of the value specified.
     */
    public static boolean hasValue(MutableAttributeSet to,
                                   Object attributeName,
                                   Object matchingValue) {
        Object value = to.getAttribute(attributeName);
        // A missing attribute gives false even when matchingValue is null, since only a non-null
        // stored value is compared.
        return (value != null) && (value.equals(matchingValue));
    }
    

    public static boolean containsAll(MutableAttributeSet attributeSet,
                                      AttributeSet comparand) {
        // The loop stops at the first pair not found, and the method returns true when
        // resolvePairs yields no pairs.
        for (AttributePair pair : resolvePairs(comparand)) {
            boolean hasPair = hasValue(
                    attributeSet, pair.getKey(), pair.getValue()
            );
            if (!hasPair) {
                return false;
            }
        }
        return true;
    }
}
