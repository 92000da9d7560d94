/*
 * Popup menu that lays out groups of CapsuleItem as segmented capsules instead of ordinary menu
 * items. create and createSupplier build an empty menu that holds the config and groups. The
 * capsule components are made only when setVisible first runs the memoized layoutTask. That task
 * maps each group through componentMapper, places the flattened components in a two-row grid panel
 * and adds that panel to the menu.
 */
package com.lorvoria.editlive.java2.editor.popup;

import com.lorvoria.editlive.java2.Checks;
import com.lorvoria.editlive.java2.editor.EditorConstants;
import com.lorvoria.editlive.java2.editor.menu.CapsuleItem;
import com.lorvoria.editlive.java2.editor.menu.CapsuleScheme;
import com.lorvoria.editlive.java2.editor.menu.ToolBarLayout;
import com.lorvoria.editlive.java2.editor.toolbar2.ToolbarStyle;
import com.lorvoria.editlive.settings.EditorConfig;
import com.lorvoria.h.combinators.Lists;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.functional.core.Task;
import com.lorvoria.fn.Concatenation;
import com.lorvoria.fn.Lazies;
import com.lorvoria.components.ComponentFactory;
import com.lorvoria.swing.layout.GridBagBuilder;

import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * A simple popup menu which renders its menu item groups in capsules.
 * 
 */
public final class SegmentedPopupMenu extends JPopupMenu {
    private final EditorConfig menuModel;
    private final List<List<CapsuleItem>> groups;

    private SegmentedPopupMenu(EditorConfig menuModel, List<List<CapsuleItem>> groups) {
        this.menuModel = menuModel;
        this.groups = groups;
    }

    public static SegmentedPopupMenu create(EditorConfig menuModel, List<List<CapsuleItem>> groups) {
        SegmentedPopupMenu spm = new SegmentedPopupMenu(menuModel, groups);
        ComponentFactory.decorate(spm);
        spm.setLayout(new java.awt.GridBagLayout());
        return spm;
    }

    /**
     * Each get builds a new menu, so popups are not shared between calls to the supplier.
     */
    public static Supplier<JPopupMenu> createSupplier(final EditorConfig menuModel, final List<List<CapsuleItem>> groups) {
        return new Supplier<JPopupMenu>() {
            public JPopupMenu get() {
                return create(menuModel, groups);
            }
        };
    }

    // Builds the capsule layout once, on first display.
    private final Task layoutTask = Lazies.memoizeProvider(new Task() {
        // Reads groups, menuModel and componentMapper only when run, after construction has
        // finished, so using componentMapper, which is declared below, sees an initialised field.
        public void perform() {
            GridBagBuilder b = GridBagBuilder.start().withInsets(3, 6, 3, 6);
            List<List<CapsuleItem>> items = groups;
            // Each group is passed to buildLayout on its own, as a one-element list, and the
            // per-group component lists are then flattened in group order.
            List<JComponent> comps = Concatenation.concat(Lists.mapCollection(componentMapper, items));
            Checks.check(comps);
            int groupSpacing = menuModel.spacing.height;
            final JComponent cb = ComponentFactory.createPanel(menuModel.panelStyle);
            ComponentFactory.decorate(cb);
            // Transparent background.
            cb.setBorder(BorderFactory.createEmptyBorder());
            cb.setOpaque(false);
            // With two rows set, GridLayout ignores the column count and derives the columns from
            // the number of components, so seven components give two rows of four. The vertical
            // gap is the configured spacing height.
            cb.setLayout(new java.awt.GridLayout(2, 3, 0, groupSpacing));
            for (JComponent comp : comps) {
                cb.add(comp);
            }
            b.add(SegmentedPopupMenu.this, cb);
        }
    });

    private final Function<List<CapsuleItem>, List<JComponent>> componentMapper = new Function<List<CapsuleItem>, List<JComponent>>() {
        public List<JComponent> apply(List<CapsuleItem> items) {
            return ToolBarLayout.buildLayout(Collections.singletonList(items), false, menuModel, CapsuleScheme.forComponent(SegmentedPopupMenu.this), ToolbarStyle.SEGMENTED_CAPSULE, true, EditorConstants.DEFAULT);
        }
    };

    @Override
    public void setVisible(boolean visible) {
        // Runs on hide as well as show, so the layout is built on the first call even when visible
        // is false. Later calls do nothing because the task is memoized.
        layoutTask.perform();
        super.setVisible(visible);
    }
}
