/*
 * Builds a popup of checkbox items for choosing an image width: one item per preset in
 * ImageSizeOptions.ENTRIES, then an auto item and a custom item, each after a separator. The
 * checked item comes from the ImageSizeSpec that sizeSource supplies, read in the constructor and
 * again each time the menu is shown, when every item is rebuilt. Choosing a preset sends its width
 * to sizeConsumer, and the auto and custom items run their tasks. Choosing an item does not redraw
 * the check marks itself; they change on the next rebuild.
 */
package com.lorvoria.editlive.java2.editor.imagesize;

import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.resources.Icons;
import com.lorvoria.editlive.util.ui.DialogUtils;
import com.lorvoria.functional.SwingListeners;
import com.lorvoria.fn.Iterables;
import com.lorvoria.h.combinators.Partials;
import com.lorvoria.h.combinators.Lists;
import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.Consumer;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.functional.core.Task;
import com.lorvoria.components.ComponentFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

/**
 * Popup menu with the preset image widths followed by the auto and custom size items.
 */
public final class ImageSizeMenu extends JPopupMenu {

    /**
     * Read on every show rather than cached, so the checked item tracks the current image.
     */
    private final Supplier<ImageSizeSpec> sizeSource;

    private final Consumer<Integer> sizeConsumer;

    private final Task onChooseFixed;

    private final Task onChooseCustom;

    /**
     * Carries the built items from buildItems to addItems; the menu keeps no reference to this
     * holder after adding them.
     */
    public static final class ImageSizeMenuItems {

        /** Items for the preset image widths. */
        public final List<JCheckBoxMenuItem> sizeItems;

        /** Checkbox item for a user-defined size. */
        public final JCheckBoxMenuItem customItem;

        /** Checkbox item for automatic sizing. */
        public final JCheckBoxMenuItem autoItem;

        public ImageSizeMenuItems(JCheckBoxMenuItem autoItem,
                                  JCheckBoxMenuItem customItem,
                                  List<JCheckBoxMenuItem> sizePresetItems) {
            this.sizeItems = sizePresetItems;
            this.customItem = customItem;
            this.autoItem = autoItem;
        }
    }

    /**
    *
    * @param sizeSource supplier of the current image size.
    * @param onChooseFixed task run when the auto item is chosen.
    * @param onChooseCustom task run when the custom item is chosen.
    * @param sizeConsumer receives the width of a chosen preset item.
    */
   public ImageSizeMenu(Supplier<ImageSizeSpec> sizeSource,
                         Task onChooseFixed,
                         Task onChooseCustom,
                         Consumer<Integer> sizeConsumer) {

        this.sizeSource = sizeSource;
        this.sizeConsumer = sizeConsumer;
        this.onChooseFixed = onChooseFixed;
        this.onChooseCustom = onChooseCustom;
        ImageSizeSpec currentSize = sizeSource.get();

        ImageSizeMenuItems items = buildItems(currentSize);
        addItems(items);
    }

    @Override
    public final void setVisible(boolean value) {
        // Rebuilds only on a hidden-to-visible change, and removeAll comes first or each show
        // would append a second full set of items. Hiding, or calling with true while already
        // visible, skips the rebuild.
        if (value && !isVisible()) {
            removeAll();

            ImageSizeMenuItems items = buildItems(this.sizeSource.get());
            addItems(items);
        }
        super.setVisible(value);
    }

    private ImageSizeMenuItems buildItems(ImageSizeSpec currentSpec) {
        final List<MenuEntry> entries = ImageSizeOptions.ENTRIES;

        // A fixed size equal to a preset width maps to the preset (percent-case) spec of that width,
        // so that preset is checked. Other sizes, or a fixed size with no matching preset, are kept
        // as given.
        final ImageSizeSpec currentSpec2 = currentSpec.fixedMatcher().bind(new Function<Integer, Option2<ImageSizeSpec>>() {
            public final Option2<ImageSizeSpec> apply(Integer value) {
                // Example: fixed(480) finds the 480 entry and becomes percent(480), while
                // fixed(500) finds none, so orValue returns the original fixed(500).
                return Iterables.find(new SizeMatchPredicate(value), entries).flatMap(new ToFixedSizeMapper());
            }
        }).orValue(currentSpec);
        final Consumer<Integer> sizeConsumer = this.sizeConsumer;

        List<JCheckBoxMenuItem> items = Lists.mapCollection(new Function<MenuEntry, JCheckBoxMenuItem>() {
            public final JCheckBoxMenuItem apply(final MenuEntry entry) {
                JCheckBoxMenuItem item = ComponentFactory.createCheckBoxItem(entry.label, entry.icon);
                // percentMatcher yields at most one value, so this loop runs once or not at all,
                // and for an auto spec or an unmatched fixed width no preset item is set selected
                // here. For percent(480) only the 480 entry's item is selected, via Integer.equals
                // against entry.width.
                for (Integer percent : currentSpec2.percentMatcher()) {
                    item.setSelected(percent.equals(entry.width));
                }
                // Each item binds its own entry.width, so choosing the 768 item passes 768 to the
                // consumer. Items are created fresh on each rebuild, so each carries one listener.
                item.addActionListener(SwingListeners.actionListenerFrom(Partials.bindValueRunnable(sizeConsumer, entry.width)));
                return item;
            }
        }, ImageSizeOptions.ENTRIES);


        JCheckBoxMenuItem autoRef = buildAutoMenuItem(currentSpec2, this.onChooseFixed);
        JCheckBoxMenuItem customItem = buildCustomMenuItem(currentSpec2, this.onChooseCustom);

        return new ImageSizeMenuItems(autoRef, customItem, items);
    }

    private void addItems(ImageSizeMenuItems items) {
        List<JComponent> components = Arrays.<JComponent>asList(
                new JSeparator(),
                items.autoItem,
                new JSeparator(),
                items.customItem);

        // Capacity is the preset count plus the four trailing components. Presets are added first,
        // giving the order presets, separator, auto, separator, custom.
        List<JComponent> all = new ArrayList<JComponent>(components.size() + items.sizeItems.size());
        all.addAll(items.sizeItems);
        all.addAll(components);

        DialogUtils.addComponents(this, all);
    }

    private static JCheckBoxMenuItem buildAutoMenuItem(ImageSizeSpec spec, Task onChoose) {
        JCheckBoxMenuItem autoItem = ComponentFactory.createCheckBoxItem(Languages.getString(1623), Icons.autoWidthIcon());
        // autoMatcher yields a value only for an auto spec, so the item is selected in that case
        // and otherwise left as created.
        for (Object aUnit : spec.autoMatcher()) {
            autoItem.setSelected(true);
        }

        autoItem.addActionListener(SwingListeners.actionListenerFrom(onChoose));
        return autoItem;
    }

    private static JCheckBoxMenuItem buildCustomMenuItem(ImageSizeSpec spec, Task onChoose) {
        JCheckBoxMenuItem customItem = ComponentFactory.createTextCheckBoxItem(Languages.getString(1624) + "...");
        // Runs only for a fixed spec that matched no preset. A spec holds a single case, so the
        // custom item and a preset are never both checked from it. For fixed(500) the text becomes
        // the label followed by " (500px)...".
        for (Integer customX : spec.fixedMatcher()) {
            customItem.setSelected(true);
            customItem.setText(Languages.getString(1624) + " (" + customX + "px" + ")" + "...");
        }
        customItem.addActionListener(SwingListeners.actionListenerFrom(onChoose));
        return customItem;
    }
}
