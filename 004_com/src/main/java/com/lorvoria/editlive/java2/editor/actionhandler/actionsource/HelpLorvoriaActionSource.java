/*
 * Builds editor actions from a name string: an about action labelled with the product name and a
 * logo icon, whose activation fires event 84 to the shared main-only listener, and a
 * debug-enabling action.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.actionsource;

import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.actionhandler.EventFiringActionListener;
import com.lorvoria.editlive.java2.editor.actionhandler.actions.EnableDebugAction;
import com.lorvoria.editlive.java2.images.ImageMarker;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.uitoolkit.icon.IconFactory;

public class HelpLorvoriaActionSource extends BaseLorvoriaActionSource {
    public HelpLorvoriaActionSource(ActionHandler handler) {
        super(handler);
    }

    /**
     * Returns null for any unrecognised name; name must be non-null because equals is called on
     * it.
     */
    public LorvoriaAction create(String name) {

        LorvoriaAction action = null;

        if (name.equals("eljaboutelj")) {
            // Title is localized string 274 filled with the product name from the command handler,
            // then "..." appended.
            final String title = new StringBuffer().append(Languages.getString(274, _handler.getCommandHandler().getProductName())).append("...").toString();
            final Class resourceClass = ImageMarker.class;
            action = new LorvoriaAction(title, IconFactory.getIconFromResource(resourceClass, "Small_Logo.png"));
            // Triggering the action makes this listener fire event 84.
            final EventFiringActionListener firer = new EventFiringActionListener(84, null, -1);
            action.addActionListener(firer);
            firer.addEventListener(_mainOnlyEventListener);
        } else if (name.equals("enabledebug")) {
            action = new EnableDebugAction(_handler.getCommandHandler());
        }
        return action;
    }
}
