/*
 * Picks a colour for a text event and applies it to the editor's current pane as a font colour or
 * as a background colour. A non-empty extra string on the event is used directly. Otherwise a
 * colour chooser is seeded with the pane's current colour and style sheet and then shown, and a
 * null answer applies nothing. The style change is wrapped in a task and handed to the editor
 * context's run method.
 */
package com.lorvoria.editlive.java2.editor.actions;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.EditorPane2;
import com.lorvoria.editlive.java2.editor.styling.BackgroundColorAction;
import com.lorvoria.editlive.java2.editor.styling.FontColorAction;
import com.lorvoria.editlive.java2.editor.styling.StyleAction;
import com.lorvoria.editlive.util.ui.DialogUtils;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.functional.core.Task;

final class FontColorActions {
    final EditorPane2.EditorContext editor;
    final EditorCommandHandler commandHandler;

    FontColorActions(EditorPane2.EditorContext editor, EditorCommandHandler commandHandler) {
        this.editor = editor;
        this.commandHandler = commandHandler;
    }

    /**
     * The document editor and editor state are fetched inside perform, so apply gets them as they
     * are when the task runs, not when it is built.
     */
    private void applyInsertion(final StyleAction eventSpecificAction, final EditorPane pane) {
        editor.run(new Task() {
            @Override public final void perform() {
                eventSpecificAction.apply(editor.getDocumentEditor(), pane, editor.getEditorState());
            }
        });
    }

    /**
     * Returns the event's extra string when it is non-empty. For null or "" it prepares and shows
     * the shared chooser from colorChooserF and returns the chooser's result, which may be null.
     */
    private String resolveColor(TextEvent event, String currentColor) {
        if (event.getExtraString() == null || "".equalsIgnoreCase(event.getExtraString())) {
            DialogUtils.prepareColorChooser(commandHandler.colorChooserF.get(), currentColor, editor.getPane().getEditorDocument().getStyleSheet());
            return DialogUtils.showColorChooser(editor.getParentComponent(), commandHandler.colorChooserF.get());
        }
        return event.getExtraString();
    }

    void applyFontColor(TextEvent event) {
        EditorPane pane = editor.getPane();
        String color = resolveColor(event, FontColorAction.currentColor(pane));
        boolean useFontColor = commandHandler.getConfig().htmlFilter_useFontColor();
        // A null colour leaves the document unchanged, although the config flag has already been
        // read.
        if (color != null) {
            applyInsertion(new FontColorAction(color, useFontColor), pane);
        }
    }

    void applyBackgroundColor(TextEvent event) {
        EditorPane pane = editor.getPane();
        String color = resolveColor(event, BackgroundColorAction.currentColor(pane));
        // Same null rule as for font colour; the background action takes no config flag.
        if (color != null) {
            applyInsertion(new BackgroundColorAction(color), pane);
        }
    }
}
