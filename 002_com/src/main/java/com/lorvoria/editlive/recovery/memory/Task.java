/*
 * A command paired with a name; ResourceReleaser dispatches the commands of registered tasks.
 */
package com.lorvoria.editlive.recovery.memory;

/**
 * A named command.
 */
public interface Task {
    String getName();

    com.lorvoria.functional.core.Task getCommand();
}
