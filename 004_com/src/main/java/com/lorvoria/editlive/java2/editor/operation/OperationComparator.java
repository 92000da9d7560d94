package com.lorvoria.editlive.java2.editor.operation;

import java.util.Comparator;

/**
 * Orders operations as they stand in the document: by start, then end, then the order they were
 * made in. Only an operation compared with itself is equal.
 */
public class OperationComparator implements Comparator<Operation> {

    public static final OperationComparator INSTANCE = new OperationComparator();

    public int compare(Operation a, Operation b) {
        if (a.getStartAffectedRange() != b.getStartAffectedRange()) {
            return a.getStartAffectedRange() < b.getStartAffectedRange() ? -1 : 1;
        }
        if (a.getEndAffectedRange() != b.getEndAffectedRange()) {
            return a.getEndAffectedRange() < b.getEndAffectedRange() ? -1 : 1;
        }
        return a.getLocalId() < b.getLocalId() ? -1 : a.getLocalId() == b.getLocalId() ? 0 : 1;
    }

    /**
     * The document order backwards, last operation first.
     */
    public static class ReverseOperationComparator implements Comparator<Operation> {

        public int compare(Operation a, Operation b) {
            return INSTANCE.compare(b, a);
        }
    }
}
