/*
 * Applies style changes to a LorvoriaHTMLDocument and reports them through an
 * EditorEventBroadcaster.
 */
package com.lorvoria.editlive.api.impl;

import com.lorvoria.editlive.common.EditorEventBroadcaster;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.view.style.StyleManager;

public final class DefaultStyleManager implements StyleManager {

    private final LorvoriaHTMLDocument document;
    private final EditorEventBroadcaster broadcaster;

    public DefaultStyleManager(final LorvoriaHTMLDocument document, final EditorEventBroadcaster broadcaster) {
        this.document = document;
        this.broadcaster = broadcaster;
    }

    public void addTemporaryStyle(final String selector, final String rules) {
        document.addTemporaryStyle(selector, rules);
    }

    // Notifies about style changes across the entire document.
    public void notifyOfStyleChanges() {
        // Covers the whole document, from offset 0 to its current length.
        notifyOfStyleChanges(0, document.getLength());
    }

    /**
     * The document's notification is bracketed by two simple events, so listeners receive one
     * event before the document is notified and a different one after it returns.
     */
    public void notifyOfStyleChanges(final int start, final int length) {
        broadcaster.broadcastSimpleEvent(232);
        document.notifyOfStyleChanges(start, length);
        broadcaster.broadcastSimpleEvent(233);
    }
}
