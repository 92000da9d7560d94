/*
 * Rewrites a single attribute pair. A StyleConstants key that the converter can map is replaced,
 * together with its value, by a CSS key and value, and every other pair passes through unchanged.
 */
package com.lorvoria.editlive.java2.editor.attributes.convert;

import com.lorvoria.collections.immutable.AttributePair;
import com.lorvoria.editlive.javainternals.ReflectionCaches.CssStyleConverter;

import javax.swing.text.StyleConstants;

/**
 * Intercepts attribute pairs and substitutes style constants with their CSS
 * equivalent.
 */
public final class StyleConstantPairResolver {

    private static final CssStyleConverter CONSTANTS = new CssStyleConverter();

    /**
     * The parameter is typed Object but is cast to AttributePair, so any other argument fails with
     * ClassCastException.
     */
    public static Object resolve(Object pair_) {

        AttributePair pair = (AttributePair) pair_;

        Object key = pair.getKey();
        Object value = pair.getValue();

        if (key instanceof StyleConstants) {
            Object cssKey = CONSTANTS.keyToCss(key);
            if (cssKey != null) {
                Object cssValue = CONSTANTS.valueToCss(key, value);
                // A mappable key whose value cannot be converted is an error rather than falling
                // back to the original pair.
                if (cssValue == null) {
                    throw new IllegalStateException();
                }
                return AttributePair.of(cssKey, cssValue);
            }
        }
        return pair;
    }
}
