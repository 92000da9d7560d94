/*
 * Builds the checker submenu for the key "checkermenu" and returns none for any other key. The
 * submenu button gets a localized label, the checker icon and the handler's action listener. Its
 * contents are a nested list of item names, mapped through the handler's item factory and made
 * into a context popup menu. ActionMenuFactory then wraps the button and popup as one submenu
 * item.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.formatting;

import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.actionhandler.menus.ActionHandlerBase;
import com.lorvoria.editlive.java2.editor.actionhandler.items.ActionBuilder;
import com.lorvoria.editlive.java2.editor.menu.ActionMenuFactory;
import com.lorvoria.editlive.java2.editor.menu.CapsuleItem;
import com.lorvoria.editlive.java2.editor.menu2.ContextPopupMenu;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.resources.Icons;
import com.lorvoria.functional.combinators.NestedLists;
import com.lorvoria.either.Option2;
import com.lorvoria.functional.Lists;
import com.lorvoria.version.platform.PlatformInfo;

import java.util.Collections;
import java.util.List;

public final class CheckerMenu extends ActionHandlerBase {
        
        public CheckerMenu(final ActionHandler handler, final PlatformInfo info) {
                super(handler, info);
        }
        
        @Override
        public Option2<CapsuleItem> create(String s) {
                if ("checkermenu".equals(s)) {
                        final ActionBuilder menu = ActionBuilder.create(Languages.getString(1699))
                                        .withIcon(Icons.checkerIcon())
                                        .withListener(_handler.actionListener);
                        
                        // Each inner list stays a separate group through NestedLists.mapNested, so
                        // the popup receives four groups in this order: spelling with background
                        // checking, broken hyperlink report, accessibility with its as-you-type
                        // variant, and word count. Every name is resolved by the handler's item
                        // factory.
                        final List<List<String>> items = Lists.listOf(
                                        Lists.listOf("Spelling", "BackgroundSpellChecking"),
                                        Collections.singletonList("BrokenHyperlinkReport"),
                                        Lists.listOf("Accessibility", "AccessibilityAsYouType"),
                                        Collections.singletonList("WordCount")
                        );
                        // A matching key always gives some, wrapping whatever createSubmenuItem
                        // returns.
                        return Option2.some(
                                        ActionMenuFactory.createSubmenuItem(
                                                        menu,
                                                        ContextPopupMenu.create(NestedLists.mapNested(_handler.itemFactory, items))));
                }
                else return Option2.none();
        }
        
}
