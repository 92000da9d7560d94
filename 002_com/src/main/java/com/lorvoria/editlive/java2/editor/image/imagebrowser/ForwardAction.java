/*
 * Task that moves an ImageBrowser one page forward, mirroring BackAction: the top forward entry is
 * loaded, the page being left goes onto the back stack, Back is enabled, and Forward is disabled
 * when no forward entries remain.
 */
package com.lorvoria.editlive.java2.editor.image.imagebrowser;

import com.lorvoria.functional.core.Task;

import java.net.URL;

final class ForwardAction extends Task {
    private ImageBrowser owner;

    ForwardAction(final ImageBrowser owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void perform() {
        try {
            URL currentPage = owner.browserPane.getPage();
            // peek throws on an empty stack; the catch logs it and nothing else changes.
            URL nextPopped = (URL) owner.forwardStack.peek();
            owner.browserPane.setPage(nextPopped);
            // Popping only after setPage returns means a failed load leaves the forward entry in
            // place.
            owner.forwardStack.pop();
            owner.backStack.push(currentPage);
            owner.backButton.setEnabled(true);
            if (owner.forwardStack.isEmpty()) {
                owner.forwardButton.setEnabled(false);
            }
        }
        catch (Exception t) {
            ImageBrowser.log.debug("Unable to browse backwards in image browser.", t);
        }
    }
}
