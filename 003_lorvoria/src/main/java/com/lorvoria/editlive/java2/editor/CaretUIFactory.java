/*
 * Supplies a design UI that DesignUIBuilder builds from the caret, the OperationDocumentModifier
 * and the pane's document factory, broadcaster and source listener. The pane fields are read on
 * each get call, not at construction. The builder also receives a function that wraps any TextUI
 * it is given in a TextUIWrapper carrying the pane's load timer and the stored Action2.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.ui.pane.EditorPane;

import com.lorvoria.editlive.design.ui.DesignUIBuilder;
import com.lorvoria.editlive.java2.editor.caret.EditorCaret;
import com.lorvoria.editlive.textui.TextUIWrapper;
import com.lorvoria.functional.function.Action2;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;

import javax.swing.plaf.TextUI;

final class CaretUIFactory extends Supplier {

    final EditorPane editorPane;
    final Action2 action;
    private EditorCaret caretHandler;
    private OperationDocumentModifier viewFactory;

    CaretUIFactory(EditorPane editorPane, Action2 action, EditorCaret editorCaret, OperationDocumentModifier viewFactory) {
        this.editorPane = editorPane;
        this.action = action;
        this.caretHandler = editorCaret;
        this.viewFactory = viewFactory;
    }

    @Override
    public final Object get() {
        // A new wrapper function is made on every get. getLoadTimer is called each time the
        // function is applied, so it uses the timer the pane holds at that moment.
        Function dtuiFactory = new Function() {
            public final Object apply(Object item) {
                return new TextUIWrapper((TextUI) item, editorPane.getLoadTimer(), action);
            }
        };
        return DesignUIBuilder.build(caretHandler, viewFactory, editorPane.documentFactory, editorPane.broadcaster, dtuiFactory, editorPane.sourceListener);
    }
}
