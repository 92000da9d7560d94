package com.lorvoria.editlive.recovery;

import com.lorvoria.editlive.recovery.memory.ResourceReleaser;
import com.lorvoria.functional.Actions;
import com.lorvoria.functional.function.Consumer;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.functional.core.Task;
import com.lorvoria.core.task.ThrowingTask;

/**
 * A static class for running actions that may be out of memory - runs
 * and handles any errors that may result from running the action out of
 * memory errors are respected, other errors are propagated without action
 */
public final class OomSafe {

    /**
     * The standard out-of-memory response: the error is logged and the registered release commands
     * are handed to the dispatcher.
     */
    private static final Consumer<Throwable> oomHandler = Actions.sequenceConsumers(
            Errors.errorHandler,
            ResourceReleaser.releaser);

    /**
     * Guard the supplier - the behaviour of the supplier is wrapped so no out of memory errors are thrown
     */
    public static <A> Supplier<A> guard(final Supplier<A> supplier) {
        // The returned supplier gives null, instead of throwing, when an OutOfMemoryError is
        // caught.
        return new Supplier<A>() {
            @Override
            public A get() {
                return getSafely(supplier);
            }
        };
    }

    /**
     * Guard the task - the behaviour of the task will not throw any OOM errors
     */
    public static Task guardTask(final Task task) {
        return new Task() {
            @Override
            public void perform() {
                // Other errors and runtime exceptions from the task still propagate.
                runLogged(task);
            }
        };
    }

    /**
     * Same as get, but will run a release action
     */
    public static <A> A getSafely(final Supplier<A> of) {
        // Returns null after an OutOfMemoryError, so callers must handle a null result.
        return getOr(of, oomHandler);
    }

    /**
     * Run the action - if a memory error occurs we run the release action
     * @param action the action to run
     * @param ifMem the action to run if a memory error occurs
     */
    public static void runOrElse(final Task action,
                                 final Task ifMem) {
        // Only OutOfMemoryError is caught here. ifMem replaces the standard handler, so nothing is
        // logged or released unless ifMem does it.
        try {
            action.perform();
        }
        catch (OutOfMemoryError e) {
            ifMem.perform();
        }
    }

    /**
     * Run, calling an error handler in case of out of memory
     */
    public static <A> A getOr(final Supplier<A> of,
                              final Consumer<Throwable> errorHandler) {
        try {
            return of.get();
        }
        catch (OutOfMemoryError e) {
            errorHandler.perform(e);
            return null;
        }
    }

    /**
     * Run a checked task with the standard handler
     */
    public static <T extends Throwable> void runChecked(final ThrowingTask<T> task)
            throws T {
        // Checked exceptions of type T pass through untouched. Only OutOfMemoryError gets the
        // standard handler.
        try {
            task.perform();
        }
        catch (OutOfMemoryError e) {
            oomHandler.perform(e);
        }
    }

    /**
     * Run a task with the standard handler
     */
    public static void runLogged(final Task task) {
        try {
            task.perform();
        }
        catch (OutOfMemoryError e) {
            oomHandler.perform(e);
        }
    }
}
