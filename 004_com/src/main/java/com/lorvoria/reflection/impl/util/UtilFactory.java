/*
 * Creates a new GetCodeSigners wrapper per call, and the reflected Method is shared statically
 * across them.
 */
package com.lorvoria.reflection.impl.util;

import com.lorvoria.reflection.methods.GetCodeSignersMethod;

public final class UtilFactory {

    private UtilFactory() {
    }

    public static GetCodeSignersMethod getCodeSigners() {
        return new GetCodeSigners();
    }

}
