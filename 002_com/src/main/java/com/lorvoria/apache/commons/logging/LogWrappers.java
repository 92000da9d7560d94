package com.lorvoria.apache.commons.logging;

import com.lorvoria.either.LoggedOptional;
import com.lorvoria.either.Option2;

public final class LogWrappers {

    /**
     * Gives o a consumer that debug-logs each string it receives and returns what runWithLog returns.
     */
    public static final <T extends Object> Option2<T> logDebug(final LoggedOptional<T> o, final Log log) {
        return o.runWithLog(CollectionLogActions.debugEach(log));
    }

}
