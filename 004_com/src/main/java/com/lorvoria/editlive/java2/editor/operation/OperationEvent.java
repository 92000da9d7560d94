package com.lorvoria.editlive.java2.editor.operation;

/**
 * Tells an OperationListener what happened to an operation: 1 added, 2 removed, 3 accepted,
 * 4 rejected, 5 all accepted, 6 all rejected, 7 untracked operation removed. The operation is
 * null for a change to all of them.
 */
public class OperationEvent {

    private final int id;
    private final Operation operation;

    public OperationEvent(int id, Operation operation) {
        this.id = id;
        this.operation = operation;
    }

    public int getID() {
        return id;
    }

    public Operation getOperation() {
        return operation;
    }
}
