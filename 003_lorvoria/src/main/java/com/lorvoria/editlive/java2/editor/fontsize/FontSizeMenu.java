/*
 * Popup menu offering a fixed list of sizes, a default entry and a custom entry, with check marks
 * taken from the DocumentRef the supplier returns. buildItems creates the items from a fresh model
 * and populate lays them out; setVisible repeats both whenever the menu goes from hidden to shown,
 * so the checks follow changes made while it was closed. The listeners and size selector stay
 * fixed and are reused for every rebuild.
 */
package com.lorvoria.editlive.java2.editor.fontsize;

import com.lorvoria.components.ComponentFactory;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.resources.Icons;
import com.lorvoria.editlive.util.view.SwingUtil;
import com.lorvoria.functional.collection.CollectionUtil;
import com.lorvoria.functional.function.Action2;
import com.lorvoria.functional.function.Callback;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.functional.SwingListeners;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

public final class FontSizeMenu extends JPopupMenu {

  /**
   * Holds the items of one build so populate can lay them out in a fixed order.
   */
  public static final class MenuItems {
    public final List<JCheckBoxMenuItem> sizeItems;
    public final JCheckBoxMenuItem customItem;
    public final JCheckBoxMenuItem defaultItem;

    public MenuItems(JCheckBoxMenuItem defaultItem, JCheckBoxMenuItem customItem, List<JCheckBoxMenuItem> sizeItems) {
      this.sizeItems = sizeItems;
      this.customItem = customItem;
      this.defaultItem = defaultItem;
    }
  }
  private final Supplier<DocumentRef> model;
  private final Callback<Integer> sizeSelector;
  private final Action2 defaultListener;
  private final Action2 customListener;

  /**
   * Create the size menu for the given model, listeners and size selector. These values cannot
   * be changed during the life of this menu.
   */
  public FontSizeMenu(Supplier<DocumentRef> model,
                      Action2 defaultListener,
                      Action2 customListener,
                      Callback<Integer> sizeSelector) {
    this.model = model;
    this.sizeSelector = sizeSelector;
    this.defaultListener = defaultListener;
    this.customListener = customListener;

    populate(buildItems(model.get()));
  }

  @Override
  public final void setVisible(boolean visible) {
    // Rebuilds only on the hidden-to-shown transition; calling setVisible(true) while open keeps
    // the current items.
    if (visible && !isVisible()) {
      removeAll();
      populate(buildItems(model.get()));
    }
    super.setVisible(visible);
  }

  private MenuItems buildItems(final DocumentRef document) {
    // If the document reports a custom size, the model becomes DocumentRef.custom(px), otherwise
    // the document itself; the size items and both extra items all read this model.
    final DocumentRef model = document.customSize().map(new Function<Integer, DocumentRef>() {
      @Override
      public DocumentRef apply(Integer px) {
        return DocumentRef.custom(px);
      }
    }).orElse(document);

    final Callback<Integer> sizeSelectorLocal = this.sizeSelector;
    List<JCheckBoxMenuItem> sizeItems = CollectionUtil.map(new Function<FontSizeOption, JCheckBoxMenuItem>() {
      @Override
      public JCheckBoxMenuItem apply(final FontSizeOption o) {
        return o.addSelection(model, sizeSelectorLocal);
      }
    }, FontSizeOptions.SIZES);

    final Action2 defaultListener = this.defaultListener;
    JCheckBoxMenuItem defaultItem = ComponentFactory.createCheckBoxMenuItem(Languages.getString(1623), Icons.defaultSizeIcon());
    // selected when the model holds a default size
    for (Object ignored : model.defaultSize()) {
      defaultItem.setSelected(true);
    }
    defaultItem.addActionListener(SwingListeners.actionListener(defaultListener));

    final Action2 customListener = this.customListener;
    JCheckBoxMenuItem customItem = ComponentFactory.createCheckBoxMenuItem(Languages.getString(1624) + "...");
    // With a custom size of 500, the item is checked and its label becomes the custom text
    // followed by " (500px)...".
    for (Integer size : model.customSize()) {
      customItem.setSelected(true);
      customItem.setText(Languages.getString(1624) + " (" + size + "px)...");
    }
    customItem.addActionListener(SwingListeners.actionListener(customListener));

    return new MenuItems(defaultItem, customItem, sizeItems);
  }

  private void populate(MenuItems menuItems) {
    // Order is every size item, a separator, the default item, another separator, then the custom
    // item; the list is presized to their total.
    List<JComponent> tail = Arrays.asList((JComponent) new JSeparator(), menuItems.defaultItem, new JSeparator(), menuItems.customItem);
    int items = menuItems.sizeItems.size() + tail.size();
    List<JComponent> all = new ArrayList<JComponent>(items);
    all.addAll(menuItems.sizeItems);
    all.addAll(tail);
    SwingUtil.addComponentsIterable(this, all);
  }
}
