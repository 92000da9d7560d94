/*
 * Supplier used when there is no initial document source; it produces an empty single-assignment
 * cell.
 */
package com.lorvoria.editlive.applets;

import com.lorvoria.cell.SingleAssignment;
import com.lorvoria.functional.function.Supplier;

final class DocSourceDefault extends Supplier {

    public final Object get() {
        return SingleAssignment.create();
    }
}
