package com.lorvoria.apache.commons.logging;

import java.util.Collection;

import com.lorvoria.functional.function.Consumer;

/**
 * Written from its callers: gives the consumer that writes each message of a log list to a Log.
 */
public final class i {

    private i() {
    }

    public static Consumer<Collection<String>> a(final Log log) {
        return CollectionLogActions.debugEach(log);
    }
}
