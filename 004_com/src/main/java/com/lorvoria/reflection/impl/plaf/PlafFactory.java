/*
 * Builds a new GetBaseline wrapper on each call, and the reflected method is shared statically.
 */
package com.lorvoria.reflection.impl.plaf;

import com.lorvoria.reflection.methods.GetBaselineMethod;

public final class PlafFactory {

    private PlafFactory() {
    }

    public static GetBaselineMethod getBaseline() {
        return new GetBaseline();
    }

}
