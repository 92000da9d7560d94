/*
 * Brings the FindReplaceDialog passed as the result to the front.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.java2.editor.find.FindReplaceDialog;
import com.lorvoria.functional.function.Callback;

final class RefreshHandler extends Callback {

    public final void perform(Object result) {
        ((FindReplaceDialog) result).bringToFront();
    }
}
