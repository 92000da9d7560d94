/*
 * Factory methods that wrap a Log in a consumer which sends each string of a collection to that
 * log, at debug or at error level.
 */
package com.lorvoria.apache.commons.logging;

import java.util.Collection;

import com.lorvoria.functional.function.Consumer;

public final class CollectionLogActions {

    public static final Consumer<Collection<String>> debugEach(final Log log) {
        return new DebugEachLogAction(log);
    }

    public static final Consumer<Collection<String>> errorEach(final Log log) {
        return new ErrorEachLogAction(log);
    }

}
