/*
 * Fires the action of the MenuNode passed as the result with a plain ACTION_PERFORMED event, then
 * marks the stored TextEvent handled.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.toolbar.menu.MenuNode;
import com.lorvoria.functional.function.Callback;

import java.awt.event.ActionEvent;

final class TextEventHandler extends Callback {

    private TextEvent event;

    TextEventHandler(TextEvent event) {
        this.event = event;
    }

    @Override
    public final void perform(Object result) {
        MenuNode menuNode = (MenuNode) result;
        menuNode.getAction().actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
        // The event is marked handled only after actionPerformed returns; if the action throws,
        // the event stays unhandled.
        event.setHandled(true);
    }
}
