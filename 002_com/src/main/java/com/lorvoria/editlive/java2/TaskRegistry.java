package com.lorvoria.editlive.java2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.lorvoria.editlive.recovery.memory.Task;

/**
 * The tasks that free memory after an out-of-memory error, in the order they were registered.
 */
public final class TaskRegistry {

    private static final List<Task> tasks = Collections.synchronizedList(new ArrayList<Task>());

    private TaskRegistry() {
    }

    /**
     * A copy, so the caller may walk it while tasks are registered.
     */
    public static List<Task> tasks() {
        synchronized(tasks) {
            return new ArrayList<Task>(tasks);
        }
    }
}
