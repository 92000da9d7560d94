package com.lorvoria.apache.commons.logging;

import com.lorvoria.either.LoggedOptional;
import com.lorvoria.either.Option2;

/**
 * Written from its callers: writes the messages of a logged optional to a Log and gives its value.
 */
public final class h {

    private h() {
    }

    public static <T> Option2<T> a(final LoggedOptional<T> logged, final Log log) {
        return LogWrappers.logDebug(logged, log);
    }
}
