/*
 * Supplies the next-word and previous-word wrappers, both behind UtilitiesWordMethod, building a
 * new object on each call.
 */
package com.lorvoria.reflection.impl.utilities;

import com.lorvoria.reflection.methods.UtilitiesWordMethod;

public final class UtilitiesFactory {

    private UtilitiesFactory() {
    }

    public static UtilitiesWordMethod getNextWord() {
        return new NextWord();
    }

    public static UtilitiesWordMethod getPrevWord() {
        return new PrevWord();
    }

}
