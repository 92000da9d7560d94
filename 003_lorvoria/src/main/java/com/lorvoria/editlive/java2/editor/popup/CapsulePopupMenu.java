/*
 * Shows groups of menu nodes as toolbar buttons laid out in a grid inside a popup menu. create
 * sets the orientation and a GridBagLayout, and createSupplier returns a factory that makes a new
 * menu from the same context and groups on each call. Every call to setVisible runs refreshAction,
 * a Memoizer-wrapped action, before the popup is shown or hidden. That action converts each group
 * with ToolbarBuilder, flattens the results into one list and places them in a padded toolbar
 * panel.
 */
package com.lorvoria.editlive.java2.editor.popup;

import com.lorvoria.components.ComponentFactory;
import com.lorvoria.components.GridPadding;
import com.lorvoria.editlive.java2.Checks;
import com.lorvoria.editlive.java2.editor.VersionInfoHolder;
import com.lorvoria.editlive.java2.editor.toolbar.builder.ItemFactory;
import com.lorvoria.editlive.java2.editor.toolbar.menu.MenuNode;
import com.lorvoria.editlive.java2.editor.toolbar.builder.ToolbarBuilder;
import com.lorvoria.editlive.java2.editor.toolbar.style.CapsuleStyle;
import com.lorvoria.editlive.core.context.EditorContext;
import com.lorvoria.functional.collection.CollectionUtil;
import com.lorvoria.functional.function.Action;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.h.j.ListMerger;
import com.lorvoria.h.j.Memoizer;

import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

public final class CapsulePopupMenu extends JPopupMenu {

    private final EditorContext editorContext;
    private final List<List<MenuNode>> groups;

    /**
     * The action reads itemConverter, editorContext and groups only when it runs. Although
     * itemConverter is declared below, it is already set by then, because refreshAction only runs
     * from setVisible, after construction.
     */
    private final Action refreshAction = Memoizer.memoize(new Action() {
        public void perform() {
            final GridPadding gap = GridPadding.create().withMargins(3, 6, 3, 6);

            // Each group is converted separately and the lists are joined in group order, so the
            // items keep their group order.
            final List<JComponent> items = ListMerger.flatten(CollectionUtil.map(itemConverter, groups));
            Checks.checkRequire(items);
            final int toolbarHeight = editorContext.toolbarSize.height;

            final JComponent filesToolbar = ComponentFactory.createToolBar(editorContext.horizontal);
            ComponentFactory.createComponentOrientation(filesToolbar);
            filesToolbar.setBorder(BorderFactory.createEmptyBorder());
            filesToolbar.setOpaque(false);
            // Because the row count is non-zero, GridLayout ignores the 3 and derives columns as
            // (n + 1) / 2. So 5 items give 3 columns and 7 give 4, with a vertical gap equal to
            // the toolbar height.
            filesToolbar.setLayout(new GridLayout(2, 3, 0, toolbarHeight));

            for (final JComponent it : items) {
                filesToolbar.add(it);
            }

            gap.addTo(CapsulePopupMenu.this, filesToolbar);
        }
    });

    private final Function<List<MenuNode>, List<JComponent>> itemConverter = new Function<List<MenuNode>, List<JComponent>>() {
        public List<JComponent> apply(final List<MenuNode> initData) {
            // Wrapping one group in a singleton list makes ToolbarBuilder build it as a single
            // group. The item factory is bound to this popup and the segmented capsule style is
            // used.
            return ToolbarBuilder.build(Collections.singletonList(initData), false, editorContext, ItemFactory.forMenu(CapsulePopupMenu.this), CapsuleStyle.SEGMENTED_CAPSULE, true, VersionInfoHolder.versionInfo);
        }
    };

    private CapsulePopupMenu(final EditorContext editorContext, final List<List<MenuNode>> groups) {
        this.editorContext = editorContext;
        this.groups = groups;
    }

    public static CapsulePopupMenu create(final EditorContext editorContext, final List<List<MenuNode>> groups) {
        final CapsulePopupMenu menu = new CapsulePopupMenu(editorContext, groups);
        ComponentFactory.createComponentOrientation(menu);
        menu.setLayout(new GridBagLayout());
        return menu;
    }

    /**
     * Each get() builds a new menu, but all of them share the same groups list.
     */
    public static Supplier<JPopupMenu> createSupplier(final EditorContext editorContext, final List<List<MenuNode>> groups) {
        return new Supplier<JPopupMenu>() {
            public JPopupMenu get() {
                return create(editorContext, groups);
            }
        };
    }

    @Override
    public void setVisible(final boolean v) {
        refreshAction.perform();
        super.setVisible(v);
    }
}
