package com.lorvoria.uitoolkit.runner;

import com.lorvoria.functional.closures.Effect;
import com.lorvoria.functional.closures.Thunk;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/**
 * Runs work on the Swing event dispatch thread: directly when the caller is already on it,
 * otherwise queued (later) or queued and awaited (and wait).
 */
public final class SwingRunner {

    private SwingRunner() {
    }

    public static void runOrInvokeLater(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }

    /**
     * Runs the runnable on the event thread and waits for it. A failure in the runnable is
     * rethrown to the caller, an Error as it is and anything else as a RuntimeException.
     */
    public static void runOrInvokeAndWait(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(runnable);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new RuntimeException(e.getCause());
        }
    }

    /**
     * Runs the runnable on the event thread, waits, and returns its value.
     */
    public static <T> T runOrInvokeAndWait(ValueReturnRunnable<T> runnable) {
        runOrInvokeAndWait((Runnable) runnable);
        return runnable.getValue();
    }

    public static void swingInvokeLater(final Effect effect) {
        SwingUtilities.invokeLater(runnableOf(effect));
    }

    public static void swingRunOrInvokeLater(final Effect effect) {
        runOrInvokeLater(runnableOf(effect));
    }

    public static <B> B swingRunOrInvokeAndWait(final Thunk<B> thunk) {
        return runOrInvokeAndWait(new ValueReturnRunnable<B>() {
            protected B doRun() {
                return thunk.get();
            }
        });
    }

    private static Runnable runnableOf(final Thunk<?> thunk) {
        return new Runnable() {
            public void run() {
                thunk.get();
            }
        };
    }
}
