package com.lorvoria.editlive.java2.editor.toolbar.button;

import com.lorvoria.components.button.ActionButtonBase;

import javax.swing.Action;

/**
 * A palette item that shows its action's name as text.
 */
public class TextToolButton extends ActionButtonBase {

    public TextToolButton(Action action) {
        super();
        setAction(action);
    }
}
