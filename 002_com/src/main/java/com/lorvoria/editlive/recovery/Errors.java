/*
 * Holds one shared consumer that logs any throwable at error level under the message "Error";
 * OomSafe chains it ahead of the resource releaser for out-of-memory handling.
 */
package com.lorvoria.editlive.recovery;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.functional.function.Consumer;

public final class Errors {
    private static final Log log = LogFactory.getLog(Errors.class);

    public static final Consumer<Throwable> errorHandler = new Consumer<Throwable>() {
        @Override
        public void perform(final Throwable throwable) {
            log.error("Error", throwable);
        }
    };

    private Errors() {
    }
}
