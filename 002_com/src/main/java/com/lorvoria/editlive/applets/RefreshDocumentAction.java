/*
 * Task that reads the applet's current document-source cell and passes it as both arguments to
 * applyDocumentIfSet.
 */
package com.lorvoria.editlive.applets;

import com.lorvoria.either.Option2;
import com.lorvoria.functional.core.Task;

final class RefreshDocumentAction extends Task {

    private InitSteps owner;

    RefreshDocumentAction(InitSteps owner) {
        this.owner = owner;
    }

    public final void perform() {
        final Option2 docSource = owner.applet.appletContext.docSource.getCell();
        owner.applet.applyDocumentIfSet(docSource, docSource);
    }
}
