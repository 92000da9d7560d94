/*
 * Supplier that builds a menu item for its stored LorvoriaAction through
 * ActionMenuFactory.createItem each time get is called.
 */
package com.lorvoria.editlive.java2.editor.actionhandler;

import com.lorvoria.editlive.java2.editor.menu.ActionMenuFactory;
import com.lorvoria.functional.function.Supplier;

final class ActionValueSupplier extends Supplier<Object> {
    private LorvoriaAction action;

    ActionValueSupplier(LorvoriaAction action) {
        this.action = action;
    }

    public Object get() {
        return ActionMenuFactory.createItem(action);
    }
}
