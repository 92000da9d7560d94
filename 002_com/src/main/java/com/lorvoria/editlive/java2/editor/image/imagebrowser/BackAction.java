/*
 * Task that moves an ImageBrowser one page back: it pops the back stack, loads that page, and
 * pushes the page being left onto the forward stack, enabling Forward and disabling Back once the
 * back stack is empty.
 */
package com.lorvoria.editlive.java2.editor.image.imagebrowser;

import com.lorvoria.functional.core.Task;

import java.net.URL;

final class BackAction extends Task {
    private ImageBrowser owner;

    BackAction(final ImageBrowser owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void perform() {
        try {
            URL currentPage = owner.browserPane.getPage();
            // pop on an empty stack throws EmptyStackException, and the catch only logs it.
            URL nextPopped = (URL) owner.backStack.pop();
            owner.browserPane.setPage(nextPopped);
            owner.forwardStack.push(currentPage);
            owner.forwardButton.setEnabled(true);
            if (owner.backStack.isEmpty()) {
                owner.backButton.setEnabled(false);
            }
        }
        catch (Exception t) {
            ImageBrowser.log.debug("Unable to browse backwards in image browser.", t);
        }
    }
}
