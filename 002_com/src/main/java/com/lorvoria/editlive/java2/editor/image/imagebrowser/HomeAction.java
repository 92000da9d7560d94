/*
 * Task that returns an ImageBrowser to its home URL and, when the page being left is a different
 * file, records it on the back stack and drops all forward history, as following a new link does.
 */
package com.lorvoria.editlive.java2.editor.image.imagebrowser;

import com.lorvoria.functional.core.Task;

import java.net.URL;

final class HomeAction extends Task {
    private ImageBrowser owner;

    HomeAction(final ImageBrowser owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void perform() {
        try {
            URL currentPage = owner.browserPane.getPage();
            owner.browserPane.setPage(owner.homeUrl);
            // sameFile ignores the fragment, so going home from an anchor on the home page adds no
            // history.
            if (!currentPage.sameFile(owner.homeUrl)) {
                owner.backStack.push(currentPage);
                owner.backButton.setEnabled(true);
                owner.forwardStack.clear();
                owner.forwardButton.setEnabled(false);
            }
        }
        catch (Exception t) {
            ImageBrowser.log.error("Unable to load image browser homepage.", t);
        }
    }
}
