package com.lorvoria.editlive.java2.editor.fontsize;

import com.lorvoria.components.ComponentFactory;
import com.lorvoria.functional.function.Callback;
import com.lorvoria.functional.function.Function;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;

/**
 * One preset width of the size menu: its label, icon and width in pixels, which is also its id.
 */
public final class FontSizeOption {
  public final String label;
  public final Icon icon;
  public final int id;

  private FontSizeOption(String label, Icon icon, int id) {
    this.label = label;
    this.icon = icon;
    this.id = id;
  }

  public static FontSizeOption create(String label, Icon icon, int id) {
    return new FontSizeOption(label, icon, id);
  }

  /**
   * A menu item for this preset, checked when the model's width is this preset's width. Choosing
   * it hands the width to the selector.
   */
  public JCheckBoxMenuItem addSelection(DocumentRef model, final Callback<Integer> selector) {
    JCheckBoxMenuItem item = ComponentFactory.createCheckBoxMenuItem(label, icon);
    item.setSelected(model.customSize().exists(new Function<Integer, Boolean>() {
      public Boolean apply(Integer px) {
        return px == id;
      }
    }));
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        selector.perform(id);
      }
    });
    return item;
  }
}
