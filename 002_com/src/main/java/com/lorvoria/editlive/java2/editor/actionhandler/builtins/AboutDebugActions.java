/*
 * Builds the about and debug-log menu items by name: create returns an item for the two names it
 * knows and none for any other. The about item gets a localized label that includes the product
 * name, an icon and a listener that forwards command 84 through the main-only event listener. The
 * debug item is a DebugLogAction bound to the command handler's broadcaster.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.builtins;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionEventListeners;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.actionhandler.menus.ActionHandlerBase;
import com.lorvoria.editlive.java2.editor.actionhandler.items.DebugLogAction;
import com.lorvoria.editlive.java2.editor.menu.CapsuleItem;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.resources.Icons;
import com.lorvoria.either.Option2;
import com.lorvoria.functional.SwingListeners;
import com.lorvoria.version.platform.PlatformInfo;

/**
 * Creates the about and debug items.
 */
public final class AboutDebugActions extends ActionHandlerBase
{
    public AboutDebugActions(ActionHandler actionHandler, PlatformInfo platformInfo) {
        super(actionHandler, platformInfo);
    }

    @Override
    public final Option2<CapsuleItem> create(String itemName)
    {
        AboutDebugActions base = this;
        // The literal is the receiver of equals, so a null itemName does not throw and falls
        // through to none.
        if ("eljaboutelj".equals(itemName))
        {
            LorvoriaAction action = new LorvoriaAction
            (
                    Languages.getString(274, EditorCommandHandler.getProductName()) + "...",
                    Icons.aboutIcon()
            );
            // The command listener is adapted to a Swing ActionListener, so performing the action
            // sends command 84 through _mainOnlyEventListener.
            action.addActionListener(SwingListeners.actionListener(ActionEventListeners.createListener(base._mainOnlyEventListener, 84)));
            return base.vanilla_(action);
        }
        else if ("enabledebug".equals(itemName))
        {
            return base.vanilla_(new DebugLogAction(_handler.getCommandHandler().broadcaster));
        }
        else
        {
            return Option2.none();
        }
    }
}
