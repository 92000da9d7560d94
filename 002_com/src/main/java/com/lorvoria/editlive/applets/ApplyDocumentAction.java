/*
 * Task that makes the owning InitSteps' applet apply its document-source cell. It passes an empty
 * option as the first argument, unlike RefreshDocumentAction.
 */
package com.lorvoria.editlive.applets;

import com.lorvoria.either.Option2;
import com.lorvoria.functional.core.Task;

final class ApplyDocumentAction extends Task {

    private InitSteps owner;

    ApplyDocumentAction(InitSteps owner) {
        this.owner = owner;
    }

    public final void perform() {
        owner.applet.applyDocumentIfSet(Option2.none(), owner.applet.appletContext.docSource.getCell());
    }
}
