package com.lorvoria.editlive.java2.editor.customtags;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.HTMLPane;

import javax.swing.JOptionPane;

/**
 *  InsertCommentAction displays a dialog with a default comment
 */
public class InsertCommentAction {

    /**
     *  Static methods only.
     */
    private InsertCommentAction() {
    }

    /**
     * Insert comment into the HTML contents of a pane.
     * First displays a dialog for the editing of a comment.
     * Calls com.lorvoria.editlive.java2.editor.customtags.CustomTagEditor.newTag to display the editor
     * @param htmlPane The pane being edited
     * @param edCommand Interface to the API
     */
    public static void insertComment(EditorCommandHandler edCommand, HTMLPane htmlPane) {

        // set up default text
        StringBuffer comment = new StringBuffer("!--");
        // The "!--" and "--" wrapping makes CustomTagEditor treat the text as a comment. It shows
        // only the template and wraps it again as "<!--...-->" on OK.
        comment.append(edCommand.getCommentTemplate());
        comment.append("--");

        // display an editor for this comment; on OK it broadcasts the comment as a custom tag
        // event
        CustomTagEditor.newTag(JOptionPane.getFrameForComponent(htmlPane), edCommand,
                               comment.toString());
    }
}
