/*
 * Loads and reads editor source through a pane that is fetched from the supplier on every call, so
 * each method sees whatever pane the supplier yields at that moment. Writes go through loadSource,
 * and the AndRefresh variants clear the pane's history once loading is done. Reads either return
 * the style sheet text directly or, through getTextAndBroadcast, send a broadcaster event before
 * returning the source text.
 */
package com.lorvoria.editlive.common;

import com.lorvoria.editlive.broadcast.Broadcaster;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.editlive.java2.editor.EditMode;
import com.lorvoria.functional.function.Supplier;

import javax.swing.SwingUtilities;

public final class EditorContentAccess {

    private final Supplier<EditorPane> editorSupplier;
    private final Broadcaster broadcaster;

    public EditorContentAccess(Supplier<EditorPane> editorSupplier, Broadcaster broadcaster) {
        this.editorSupplier = editorSupplier;
        this.broadcaster = broadcaster;
    }

    public final void setContent(final String text) {
        getEditor().loadSource(text, null, true);
    }

    /**
     * Reads the pane's current style sheet text before loading and passes it as the separator
     * argument, which setContent leaves null.
     */
    public final void insertText(final String text) {
        setContentWithSeparator(
                text,
                this.getEditor().getStyleSheetText());
    }

    public final void insertTextAndRefresh(final String text) {
        insertText(text);
        getEditor().clearHistory();
    }

    public final void setContentWithSeparator(final String text, final String separator) {
        getEditor().loadSource(text, separator, true);
    }

    public final void setContentAndRefresh(final String text) {
        setContentWithSeparator(text, null);
        getEditor().clearHistory();
    }

    public final String getContent() {
        return getEditor().getStyleSheetText();
    }

    public final String getPlainText() {
        return getTextAndBroadcast();
    }

    /**
     * A null pane counts as not ready instead of causing an exception.
     */
    public final boolean isEditorReady() {
        EditorPane editor = getEditor();
        return editor != null && editor.isNothingPending();
    }

    /**
     * Broadcasts a synchronisation event, then returns the editor's source text.
     */
    private String getTextAndBroadcast() {
        // Returning early on a null pane means no event is broadcast when there is no editor.
        if (getEditor() == null) {
            return null;
        }
        broadcaster.broadcastSimpleEvent(340);
        return this.getEditor().getSourceText();
    }

    private EditorPane getEditor() {
        return editorSupplier.get();
    }

    /**
     * On the event dispatch thread the source is synchronised and read; elsewhere the
     * design source or the code pane text is read, depending on the editor mode.
     */
    public final String getTextForMode() {
        if (SwingUtilities.isEventDispatchThread()) {
            return getTextAndBroadcast();
        } else {
            // Off the event dispatch thread nothing is broadcast, and a null pane yields null here
            // as well.
            if (this.getEditor() == null) {
                return null;
            } else {
                if (getEditor().getEditorMode() == EditMode.DESIGN) {
                    return this.getEditor().getSourceText();
                } else {
                    return this.getEditor().getCodePane().getText();
                }
            }
        }
    }

}
