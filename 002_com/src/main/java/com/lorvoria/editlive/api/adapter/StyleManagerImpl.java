/*
 * Adds temporary CSS styles to an editor document and announces style refreshes to listeners,
 * running the work through EditorDispatch.getSync. A refresh broadcasts one simple event before
 * asking the document to refresh styles over an offset range, and a second event after, so
 * listeners see the change bracketed. The static factory yields a function that builds a manager
 * for whichever document it receives, with the broadcaster fixed.
 */
package com.lorvoria.editlive.api.adapter;

import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.plugins.EventBroadcaster;
import com.lorvoria.editlive.view.style.StyleManager;
import com.lorvoria.editor.tasks.EditorDispatch;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.core.Task;

/**
 * 
 * Implementation of the StyleManager interface 
 */
public final class StyleManagerImpl implements StyleManager {
    private final EditorDocument editor;
    private final EventBroadcaster broadcaster;

    public StyleManagerImpl(EditorDocument editor, EventBroadcaster broadcaster) {
        this.editor = editor;
        this.broadcaster = broadcaster;
    }

    public static Function<EditorDocument, StyleManagerImpl> createStyleUpdateFunction(final EventBroadcaster broadcaster) {
        return new Function<EditorDocument, StyleManagerImpl>() {
            public StyleManagerImpl apply(EditorDocument editor) {
                return new StyleManagerImpl(editor, broadcaster);
            }
        };
    }

    public void addTemporaryStyle(final String selector, final String styles) {
        EditorDispatch.getSync(new Task() {
            public void perform() {
                editor.addTemporaryStyle(selector, styles);
            }
        });
    }

    public final void notifyOfStyleChanges() {
        EditorDispatch.getSync(new Task() {
            public void perform() {
                // The whole-document range runs from 0 to the length read inside the dispatched
                // task, so for a 120-character document it refreshes offsets 0 to 120.
                notifyOfStyleChanges(0, editor.getLength());
            }
        });
    }

    public final void notifyOfStyleChanges(final int startOffset, final int endOffset) {
        broadcastStyleChange(startOffset, endOffset, editor, broadcaster);
    }

    public static void broadcastStyleChange(final int startOffset, final int endOffset,
                                            final EditorDocument document, final EventBroadcaster broadcaster) {
        EditorDispatch.getSync(new Task() {
            public void perform() {
                // Event 232 goes out before the refresh and 233 after it; swapping them would
                // reverse the bracket that listeners see.
                broadcaster.broadcastSimpleEvent(232);
                document.refreshStyles(startOffset, endOffset);
                broadcaster.broadcastSimpleEvent(233);
            }
        });
    }

}
