/*
 * Builds CapsuleItem values, each pairing one action with a menu-item factory for popup menus and
 * a four-argument function that makes its toolbar component from the action, enabled flag, editor
 * config and platform. Plain buttons, popup or submenu buttons, toggle capsules and combo entries
 * differ only in which two factories they pass. The builder-based methods call build once per
 * item, and the wrap methods put the result into an Option2.
 */
package com.lorvoria.editlive.java2.editor.menu;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.actionhandler.items.ActionBuilder;
import com.lorvoria.editlive.java2.editor.toolbar.MenuButton;
import com.lorvoria.editlive.java2.editor.toolbar.PopupMenuItems;
import com.lorvoria.editlive.java2.editor.toolbar2.ActionButton;
import com.lorvoria.editlive.java2.editor.styles.combo.ComboItemFactory;
import com.lorvoria.editlive.java2.editor.toolbar.components.config.EditorConfig;
import com.lorvoria.editlive.java2.editor.toolbar.items.ButtonMenuItem;
import com.lorvoria.editlive.java2.editor.toolbar.items.ComboMenuItem;
import com.lorvoria.h.combinators.Lists;
import com.lorvoria.h.combinators.Partials;
import com.lorvoria.either.Option2;
import com.lorvoria.either.Unit;
import com.lorvoria.functional.function.Function;
import com.lorvoria.fn.function.Function4;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.version.platform.PlatformInfo;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

public final class ActionMenuFactory {

    /**
     * Function form of createItem, so plain items can be produced by mapping over a list of
     * actions.
     */
    public static final Function<LorvoriaAction, CapsuleItem> toMenuItem = new Function<LorvoriaAction, CapsuleItem>() {
        @Override
        public CapsuleItem apply(LorvoriaAction action) {
            return createItem(action);
        }
    };

    /**
     * Keeps the nesting shape: each inner list of items becomes an inner list of their actions, in
     * the same order.
     */
    public static List<List<LorvoriaAction>> toActions(List<List<CapsuleItem>> nestedItems) {
        return Lists.mapNested(ActionExtractor.actionOf, nestedItems);
    }

    public static CapsuleItem createItem(LorvoriaAction action) {
        return new CapsuleItem(
            action,
            ButtonMenuItem.factory,
            new Function4<LorvoriaAction, Boolean, EditorConfig, PlatformInfo, JComponent>() {
                @Override
                public JComponent apply(LorvoriaAction action, Boolean enabled, EditorConfig config, PlatformInfo platformInfo) {
                    // This parameter shadows createItem's action, so the button is built from
                    // whatever action the caller passes at this point.
                    return new ActionButton(action, config, platformInfo, enabled);
                }
            });
    }

    public static CapsuleItem createItemFor(ActionBuilder builder) {
        return createItem(builder.build());
    }

    /**
     * The items are wrapped in ActionPopupSupplier, so every request for the popup builds a new
     * menu holding new menu items from the list.
     */
    public static CapsuleItem createSubmenuItem(ActionBuilder builder, List<CapsuleItem> items) {
        return createMenuItem(builder.build(), new ActionPopupSupplier(items));
    }

    public static CapsuleItem createPopupItem(ActionBuilder builder, Supplier<JPopupMenu> popupSupplier) {
        return createMenuItem(builder.build(), popupSupplier);
    }

    /**
     * One menuSupplier is shared by the menu-item factory and the toolbar MenuButton.
     */
    public static CapsuleItem createMenuItem(final LorvoriaAction action, final Supplier<JPopupMenu> menuSupplier) {
        return new CapsuleItem(
            action,
            Partials.bindSupplier(PopupMenuItems.ITEM_FACTORY, menuSupplier),
            new Function4<LorvoriaAction, Boolean, EditorConfig, PlatformInfo, JComponent>() {
                @Override
                public JComponent apply(LorvoriaAction itemAction, Boolean enabled, EditorConfig editorConfig, PlatformInfo platform) {
                    // itemAction and platform are ignored here, and the button is always built
                    // from the action captured by createMenuItem.
                    return MenuButton.create(action, editorConfig, menuSupplier, enabled);
                }
            });
    }

    /**
     * popupSupplier serves only the menu-item side, while toggledAction and toggledPopupSupplier
     * reach only the toolbar component through ActionComponentFunction.
     */
    public static CapsuleItem createToggleItem(LorvoriaAction action, LorvoriaAction toggledAction, Function<Unit, JPopupMenu> popupSupplier, Function<Unit, JPopupMenu> toggledPopupSupplier) {
        return new CapsuleItem(
            action,
            Partials.bindSupplier(PopupMenuItems.ITEM_FACTORY, popupSupplier),
            new ActionComponentFunction(action, toggledAction, toggledPopupSupplier));
    }

    /**
     * The five variants share ComboMenuItem.menuItemFactory and differ only in which
     * ComboItemFactory builds the toolbar component.
     */
    public static CapsuleItem createItemVariantA(LorvoriaAction action) {
        return new CapsuleItem(action, ComboMenuItem.menuItemFactory, ComboItemFactory.defaultFactory);
    }

    public static CapsuleItem createItemVariantB(LorvoriaAction action) {
        return new CapsuleItem(action, ComboMenuItem.menuItemFactory, ComboItemFactory.timesNewRomanFactory);
    }

    public static CapsuleItem createItemVariantC(LorvoriaAction action) {
        return new CapsuleItem(action, ComboMenuItem.menuItemFactory, ComboItemFactory.sizedFactory);
    }

    public static CapsuleItem createItemVariantD(LorvoriaAction action) {
        return new CapsuleItem(action, ComboMenuItem.menuItemFactory, ComboItemFactory.iconFactory);
    }

    public static CapsuleItem createItemVariantE(LorvoriaAction action) {
        return new CapsuleItem(action, ComboMenuItem.menuItemFactory, ComboItemFactory.textFactory);
    }

    /**
     * Wraps the item with Option2.some, so callers that expect an optional item get one holding
     * the new popup item.
     */
    public static Option2<CapsuleItem> wrapPopupItem(ActionBuilder builder, Supplier<JPopupMenu> popupSupplier) {
        return Option2.some(createPopupItem(builder, popupSupplier));
    }

    public static Option2<CapsuleItem> wrapSubmenuItem(ActionBuilder builder, List<CapsuleItem> items) {
        return Option2.some(createSubmenuItem(builder, items));
    }
}
