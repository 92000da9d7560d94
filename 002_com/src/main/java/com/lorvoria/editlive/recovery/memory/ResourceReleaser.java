/*
 * Exposes a consumer that, when given any throwable, hands the command of every task from
 * TaskRegistry to the dispatcher's invokeLater. The throwable itself is not used. OomSafe runs
 * this consumer after logging an out-of-memory error.
 */
package com.lorvoria.editlive.recovery.memory;

import com.lorvoria.editlive.java2.TaskRegistry;
import com.lorvoria.o.b.a.dispatch.Dispatcher;
import com.lorvoria.o.b.a.dispatch.EdtDispatcher;
import com.lorvoria.functional.function.Consumer;

public final class ResourceReleaser {

    private static final Dispatcher cache = new EdtDispatcher();

    /**
     * A consumer that hands each registered release task's command to the dispatcher
     */
    public static final Consumer<Throwable> releaser = new Consumer<Throwable>() {
        @Override
        public void perform(final Throwable throwable) {
            // Here Task is this package's named-command interface; getCommand yields the
            // functional task that is dispatched.
            for (Task task : TaskRegistry.tasks()) {
                cache.invokeLater(task.getCommand());
            }
        }
    };
}
