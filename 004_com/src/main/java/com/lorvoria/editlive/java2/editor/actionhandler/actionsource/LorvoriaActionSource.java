package com.lorvoria.editlive.java2.editor.actionhandler.actionsource;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

/**
 * Makes the editor actions it knows by name.
 */
public interface LorvoriaActionSource {

    /**
     * The action of that name, or null when this source doesn't know it.
     */
    LorvoriaAction create(String name);
}
