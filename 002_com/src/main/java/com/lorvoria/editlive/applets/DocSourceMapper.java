/*
 * Maps a present initial document source string to a single-assignment cell that already holds it.
 */
package com.lorvoria.editlive.applets;

import com.lorvoria.cell.SingleAssignment;
import com.lorvoria.functional.function.Function;

final class DocSourceMapper implements Function {

    public final Object apply(Object o) {
        return SingleAssignment.createWith((String) o);
    }
}
