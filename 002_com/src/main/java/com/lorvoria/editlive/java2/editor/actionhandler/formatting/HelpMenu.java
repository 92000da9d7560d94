/*
 * Returns the help submenu for the key "helpmenu" and none for any other key. The submenu button
 * has a localized label, the help icon and the handler's action listener. Its entries are the
 * items the handler creates for showing help, the about entry and enabling debug, in that order.
 * The result of ActionMenuFactory.wrapSubmenuItem is returned as is, so for the matching key that
 * call decides between some and none.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.formatting;

import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.actionhandler.menus.ActionHandlerBase;
import com.lorvoria.editlive.java2.editor.actionhandler.items.ActionBuilder;
import com.lorvoria.editlive.java2.editor.menu.ActionMenuFactory;
import com.lorvoria.editlive.java2.editor.menu.CapsuleItem;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.resources.Icons;
import com.lorvoria.either.Option2;
import com.lorvoria.version.platform.PlatformInfo;

public final class HelpMenu extends ActionHandlerBase {
        
        public HelpMenu(final ActionHandler handler, final PlatformInfo info) {
                super(handler, info);
        }
        
        @Override
        public Option2<CapsuleItem> create(String s) {
                if ("helpmenu".equals(s)) {
                        // Unlike CheckerMenu, the wrapper itself produces the Option2, so there is
                        // no Option2.some here.
                        return ActionMenuFactory.wrapSubmenuItem(
                                        ActionBuilder.create(Languages.getString(1436), Icons.helpIcon())
                                        .withListener(_handler.actionListener),
                                        _handler.createItems(
                                                        "showHelp",
                                                        "eljAboutELJ",
                                                        "enableDebug"
                                        )
                        );
                }
                else return Option2.none();
        }
        
}
