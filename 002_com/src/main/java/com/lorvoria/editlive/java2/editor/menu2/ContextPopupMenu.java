package com.lorvoria.editlive.java2.editor.menu2;

import com.lorvoria.editlive.java2.editor.menu.CapsuleItem;
import com.lorvoria.editlive.util.ui.DialogUtils;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.fn.Concatenation;
import com.lorvoria.fn.Joiner;
import com.lorvoria.fn.Lists;
import com.lorvoria.functional.combinators.NestedLists;
import com.lorvoria.components.ComponentFactory;

import java.awt.Component;
import java.util.List;

import javax.swing.JPopupMenu;

/**
 * This is the context menu that is shown when the user right clicks in the editor.
 */
public final class ContextPopupMenu extends JPopupMenu {

    private List<List<CapsuleItem>> items;

    private boolean firstShow = true;

    /**
     * A {@link javax.swing.JSeparator} atomic supplier.
     */
    private final Supplier<List<Component>> separators = new SeparatorSupplier();

    /**
     * A label function.
     */
    private final Function<CapsuleItem, Component> labels = new LabelFunction();

    /**
     * A predicate that returns true if the list is not empty;
     */
    private final Function<List<CapsuleItem>, Boolean> hasItems = new NonEmptyFilter();

    /**
     * Create a popup menu with the given items.
     *
     * @param items the items to populate the menu with.
     */
    public ContextPopupMenu(final List<List<CapsuleItem>> items) {
        this.items = items;
        ComponentFactory.install(this);
    }

    /**
     * Create a supplier that generates context menu popups.
     *
     * @param items the menu items in the popup.
     * @return a supplier that generates context menu popups.
     */
    public static Supplier<JPopupMenu> create(final List<List<CapsuleItem>> items) {
        // Each get builds a fresh menu from the same item groups.
        return new Supplier<JPopupMenu>() {
            @Override
            public JPopupMenu get() {
                return new ContextPopupMenu(items);
            }
        };
    }

    /**
     * Show the menu.
     * @param visible set to true to show the menu or false to hide it.
     * @see java.awt.Component#setVisible(boolean)
     */
    @Override
    public final void setVisible(final boolean visible) {
        // Contents are built once, on the first setVisible call (show or hide), so later changes
        // to the items are not shown.
        if (firstShow) {
            // Empty groups are dropped, items become components, and separators go between groups.
            // For example, [A,B], [], [C] gives A, B, separator, C.
            DialogUtils.setContents(this, Concatenation.concat(Joiner.intersperse(separators,
                    NestedLists.mapNested(labels, Lists.filter(hasItems, items)))));
            firstShow = false;
        }
        super.setVisible(visible);
    }
}
