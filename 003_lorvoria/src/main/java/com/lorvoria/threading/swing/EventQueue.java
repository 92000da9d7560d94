package com.lorvoria.threading.swing;

import com.lorvoria.functional.function.Supplier;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/**
 * Runs work on the Swing event dispatch thread.
 * <p>
 * invokeLater, runLater and post always queue the work. invoke, run, runOnEventThread and
 * postNow run it at once when called on the event thread and queue it otherwise. runAndWait and call run it on the event thread and
 * block until it is done; call gives back the work's result.
 */
public final class EventQueue {

    private EventQueue() {
    }

    public static void invokeLater(final Supplier<?> work) {
        SwingUtilities.invokeLater(runnable(work));
    }

    public static void post(final Supplier<?> work) {
        invokeLater(work);
    }

    public static void invoke(final Supplier<?> work) {
        if (SwingUtilities.isEventDispatchThread()) {
            work.get();
        } else {
            invokeLater(work);
        }
    }

    public static void runLater(final Supplier<?> work) {
        invokeLater(work);
    }

    public static void run(final Supplier<?> work) {
        invoke(work);
    }

    public static void runOnEventThread(final Supplier<?> work) {
        invoke(work);
    }

    public static void postNow(final Supplier<?> work) {
        invoke(work);
    }

    public static void runAndWait(final Supplier<?> work) {
        call(work);
    }

    public static <T> T call(final Supplier<T> work) {
        if (SwingUtilities.isEventDispatchThread()) {
            return work.get();
        }
        final Object[] result = new Object[1];
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    result[0] = work.get();
                }
            });
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            final Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new RuntimeException(cause);
        }
        @SuppressWarnings("unchecked")
        final T t = (T) result[0];
        return t;
    }

    private static Runnable runnable(final Supplier<?> work) {
        return new Runnable() {
            public void run() {
                work.get();
            }
        };
    }
}
