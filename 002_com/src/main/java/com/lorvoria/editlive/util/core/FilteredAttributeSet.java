package com.lorvoria.editlive.util.core;

import com.lorvoria.functional.function.Function;

/**
 * The keys a filtered copy of an attribute set keeps: every key but the Swing style keys
 * ({@link StyleAttributes#isStyleKey}), which the editor sets for its own painting.
 */
final class FilteredAttributeSet implements Function<Object, Boolean> {

    @Override
    public Boolean apply(final Object key) {
        return !StyleAttributes.isStyleKey(key);
    }
}
