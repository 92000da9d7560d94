/*
 * Carries out tag and text selection commands on one JTextComponent. Tag lookups hand the
 * component, or its document cast to HTMLDocument, to a new InlineTagUtils on each call. Word and
 * line selection wrap a fresh Swing action in a synchronous EditorDispatch task and fire it with
 * an ActionEvent whose source is this component.
 */
package com.lorvoria.editlive.api.adapter;

import com.lorvoria.editlive.java2.editor.editorActions.SelectLineAction;
import com.lorvoria.editlive.java2.editor.editorActions.SelectWordAction;
import com.lorvoria.editlive.util.core.InlineTagUtils;
import com.lorvoria.editlive.view.EditorActions;
import com.lorvoria.editor.tasks.EditorDispatch;
import com.lorvoria.functional.core.Task;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.text.JTextComponent;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 *  Implementation of the Editor Actions for a TextComponent
 * 
 *
 */
public final class TextComponentActions implements EditorActions {
    private final JTextComponent component;
    
    public TextComponentActions(JTextComponent textComponent) {
        this.component = textComponent;
    }
    
    public final void selectTagAtCursor(HTML.Tag tag, List<?> attributes) {
        new InlineTagUtils().selectTagAtCursor(component, tag, attributes);
    }
    
    public final int[] findTagAtLocation(HTML.Tag tag, List<?> attributes, int startLocation, int endLocation) {
        // Throws ClassCastException when the component holds a document that is not an
        // HTMLDocument.
        return new InlineTagUtils().findTagAtLocation((HTMLDocument) component.getDocument(), tag, attributes, startLocation, endLocation);
    }

    public final void selectWordAtCursor() {
        runAction(new SelectWordAction(), "selectwordaction");
    }
    
    public final void selectLineAtCursor() {
        runAction(new SelectLineAction(), "selectlineaction");
    }
    
    private void runAction(final Action action, final String command) {
        EditorDispatch.getSync(new Task() {
            public void perform() { 
                // The event is built inside the dispatched task, so it is created and handled in
                // the same dispatched call, carrying the given action command.
                action.actionPerformed(new ActionEvent(component, ActionEvent.ACTION_PERFORMED, command));
            }
        });
    }
}
