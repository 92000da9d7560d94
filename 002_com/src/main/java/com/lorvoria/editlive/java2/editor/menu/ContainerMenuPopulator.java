/*
 * Fills a container with menu items built from groups of capsule items. Each item becomes a
 * decorated menu item, empty groups are dropped, and separators go between the remaining groups.
 * The adding itself is handed to EditorDispatch.postDeferred through DialogUtils.addPopupItems.
 */
package com.lorvoria.editlive.java2.editor.menu;

import com.lorvoria.editlive.util.ui.DialogUtils;
import com.lorvoria.editor.tasks.EditorDispatch;
import com.lorvoria.fn.Joiner;
import com.lorvoria.fn.collections.Sequences;
import com.lorvoria.h.combinators.Lists;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.components.ComponentFactory;

import java.awt.Component;
import java.awt.Container;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public final class ContainerMenuPopulator {
     public static void populateContainer(final Container container, List<List<CapsuleItem>> nestedItems) {
        Function<CapsuleItem, JComponent> toItem = new Function<CapsuleItem, JComponent>() {
            @Override
            public JComponent apply(CapsuleItem capsuleItem) {
                JMenuItem item = capsuleItem.createMenuItem();
                ComponentFactory.decorate((Component) item);
                return item;
            }
        };

        // Empty groups are removed before separators are added. For example, groups [a,b], [] and
        // [c] give a, b, separator, c rather than two separators in a row.
        List<List<JComponent>> nonEmptyLists = Sequences.filter(new Function<List<JComponent>, Boolean>() {
            @Override
            public Boolean apply(List<JComponent> components) {
                return !components.isEmpty();
            }
        }, Lists.mapNested(toItem, nestedItems));

        // A separator is placed between each group of menu items.
        List<JComponent> components = Joiner.intersperseLists(new Supplier<JComponent>() {
            @Override
            public JComponent get() {
                // A new Separator is built for each gap because a Swing component can have only
                // one parent.
                return new JPopupMenu.Separator();
            }
        }, nonEmptyLists);

        EditorDispatch.postDeferred(DialogUtils.addPopupItems(container, components));
    }
}
