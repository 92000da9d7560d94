/*
 * Supplies the insert-media and media-properties items by name and returns none for any other
 * name. Both items use the media icon and an ActionBuilder that attaches enabled filters and a
 * listener from fire with a command code.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.builtins;

import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.actionhandler.EnabledFilter;
import com.lorvoria.editlive.java2.editor.actionhandler.menus.ActionHandlerBase;
import com.lorvoria.editlive.java2.editor.actionhandler.items.ActionBuilder;
import com.lorvoria.editlive.java2.editor.menu.CapsuleItem;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.resources.Icons;
import com.lorvoria.either.Option2;
import com.lorvoria.version.platform.PlatformInfo;

public final class MediaActions extends ActionHandlerBase
{
    public MediaActions(ActionHandler actionHandler, PlatformInfo platformInfo) {
        super(actionHandler, platformInfo);
    }

    @Override
    public final Option2<CapsuleItem> create(String itemName)
    {
        MediaActions base = this;
        if ("insertmedia".equals(itemName))
        {
            // Insert is gated by the design-view, editable and no-embeds-in-selection filters, and
            // it fires command 354.
            return base.vanilla_(
                    ActionBuilder.create()
                    .withName(Languages.getString(1636) + "...")
                    .withFilters(_designViewFilter, _editableEnabledFilter, noEmbedsInSelectionFilter)
                    .withListener(fire(354))
                    .withIcon(Icons.mediaIcon()));
        }
        else if ("propmedia".equals(itemName))
        {
            // Properties replaces the editing filters with the in-media filter and fires 355. The
            // explicit array makes the same varargs call as the branch above.
            return base.vanilla_(
                    ActionBuilder.create()
                    .withName(Languages.getString(1669) + "...")
                    .withFilters(new EnabledFilter[]{_designViewFilter, _inMediaFilter})
                    .withListener(fire(355))
                    .withIcon(Icons.mediaIcon()));
        }
        else
        {
            return Option2.none();
        }
    }

}
