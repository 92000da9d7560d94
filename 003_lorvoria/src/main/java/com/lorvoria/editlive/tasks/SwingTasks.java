package com.lorvoria.editlive.tasks;

import com.lorvoria.fn.func.Action;

import javax.swing.SwingUtilities;

/**
 * Turns work that must touch Swing into tasks that any thread may run: running the task hands
 * the work to the event dispatch thread.
 */
public final class SwingTasks {

    private SwingTasks() {
    }

    public static Runnable wrap(final Action action) {
        return new Runnable() {
            public void run() {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        action.perform();
                    }
                });
            }
        };
    }
}
