/*
 * Returns the text formatting popup menu for the key "textformattingmenu" and none for any other
 * key. Its button carries a localized label, the text formatting icon, the handler's action
 * listener and the no-embeds-in-selection filter. The rows are lists of item names mapped through
 * the handler's item factory, and the base class's button-row popup builder combines the button
 * and rows.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.formatting;

import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.actionhandler.menus.ActionHandlerBase;
import com.lorvoria.editlive.java2.editor.actionhandler.items.ActionBuilder;
import com.lorvoria.editlive.java2.editor.menu.CapsuleItem;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.resources.Icons;
import com.lorvoria.functional.combinators.NestedLists;
import com.lorvoria.either.Option2;
import com.lorvoria.functional.Lists;
import com.lorvoria.version.platform.PlatformInfo;

public final class TextFormattingMenu extends ActionHandlerBase {
        
        public TextFormattingMenu(final ActionHandler handler, final PlatformInfo info) {
                super(handler, info);
        }
        
        @Override
        public Option2<CapsuleItem> create(String s) {
                if ("textformattingmenu".equals(s)) {
                        return buttonRowsPopupMenu_(
                                        ActionBuilder.create(Languages.getString(1702), Icons.textFormattingIcon())
                                        .withListener(_handler.actionListener)
                                        .withFilter(noEmbedsInSelectionFilter),
                                        NestedLists.mapNested(_handler.itemFactory, Lists.listOf(
                                                        Lists.listOf("bold", "italic", "underline"),
                                                        Lists.listOf("superscript", "subscript", "strike")))
                        );
                }
                else return Option2.none();
        }
        
}
