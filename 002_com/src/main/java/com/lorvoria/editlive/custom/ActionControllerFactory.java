/*
 * Gives public access to ActionController, whose constructor is package-private.
 */
package com.lorvoria.editlive.custom;

import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;

public final class ActionControllerFactory {

    public static ActionController create(ActionHandler actionHandler) {
        return new ActionController(actionHandler);
    }

}
