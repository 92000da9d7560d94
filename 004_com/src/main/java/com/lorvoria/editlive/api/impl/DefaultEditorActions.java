/*
 * Provides editor actions over one text component. Tag selection and tag lookup go to a
 * per-instance InlineTagUtils. Word and line selection each run the matching Swing action with an
 * ActionEvent whose source is the pane. The actions are passed to SwingRunner.runOrInvokeAndWait.
 */
package com.lorvoria.editlive.api.impl;

import com.lorvoria.editlive.java2.editor.editorActions.SelectLineAction;
import com.lorvoria.editlive.java2.editor.editorActions.SelectWordAction;
import com.lorvoria.editlive.util.core.InlineTagUtils;
import com.lorvoria.editlive.view.EditorActions;
import com.lorvoria.uitoolkit.runner.SwingRunner;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.text.JTextComponent;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class DefaultEditorActions implements EditorActions {

    private final JTextComponent htmlPane;
    private final InlineTagUtils inlineTags = new InlineTagUtils();

    public DefaultEditorActions(final JTextComponent htmlPane) {
        this.htmlPane = htmlPane;
    }

    public void selectTagAtCursor(HTML.Tag tag, List<?> validTagAttrs) {
        inlineTags.selectTagAtCursor(htmlPane, tag, validTagAttrs);
    }


    public int[] findTagAtLocation(HTML.Tag tag, List<?> validTagAttrs, int start, int end) {
        // The cast requires the pane's document to be an HTMLDocument; start and end are passed
        // through unchanged.
        return inlineTags.findTagAtLocation((HTMLDocument) htmlPane.getDocument(), tag, validTagAttrs, start, end);
    }

    public void selectWordAtCursor() {
        performAction(new SelectWordAction(), "selectwordaction");
    }

    public void selectLineAtCursor() {
        performAction(new SelectLineAction(), "selectlineaction");
    }

    /**
     * A new action instance is created for each call, and the command string becomes the event's
     * action command.
     */
    private void performAction(final Action action, final String command) {
        SwingRunner.runOrInvokeAndWait(new Runnable() {
            public void run() {
                action.actionPerformed(new ActionEvent(htmlPane, ActionEvent.ACTION_PERFORMED, command));
            }
        });
    }
}
