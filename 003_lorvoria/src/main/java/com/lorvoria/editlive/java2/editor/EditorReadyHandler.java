/*
 * Receives the loaded SpellCheckModel, attaches it to the design pane, gives it to the document
 * modifier and builds the pane's SpellKeyListener around it. Spell key handling is started here
 * only when autocorrect is configured to start on. finishSpellCheckerSetup runs last in either
 * case, once the model and listener are in place.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.ui.pane.EditorPane;

import com.lorvoria.editlive.java2.editor.spell.keys.SpellKeyListener;
import com.lorvoria.editlive.java2.editor.spelling.model.SpellCheckModel;
import com.lorvoria.functional.function.Callback;

final class EditorReadyHandler extends Callback {

    private EditorPane editorPane;

    EditorReadyHandler(EditorPane editorPane) {
        this.editorPane = editorPane;
    }

    @Override
    public final void perform(Object result) {
        SpellCheckModel dm = (SpellCheckModel) result;
        dm.attach(editorPane.designPane);
        editorPane.documentModifier.setSpellCheckModel(dm);
        editorPane.spellKeyListener = new SpellKeyListener(editorPane.designPane, dm, editorPane.commandHandler.broadcaster, editorPane.config.getTortilla());
        // Start the spelling key handling now when autocorrect is configured to start enabled.
        if (editorPane.config.startAutoCorrect()) {
            editorPane.startSpellKeys();
        }
        EditorPane.finishSpellCheckerSetup(editorPane);
    }
}
