/*
 * Action whose perform always throws an HtmlException carrying the message given at construction.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.html.scan.HtmlException;
import com.lorvoria.functional.function.Action2;

final class ThrowingAction extends Action2 {

    private String message;

    ThrowingAction(String message) {
        this.message = message;
    }

    public final void perform() {
        throw new HtmlException(message);
    }
}
