/*
 * A content operation that always reports itself as applied, and canRevert always returns false
 * whatever document it is given.
 */
package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.java2.editor.EditorDocument;

import java.util.Map;

final class AppliedContentOperation extends ContentOperation {
    AppliedContentOperation(final int from, final int to, final Map<String, String> offsetContents) {
        super(from, to, offsetContents);
    }

    @Override
    public final boolean canRevert(final EditorDocument document) {
        return false;
    }

    @Override
    public final boolean isApplied() {
        return true;
    }
}
