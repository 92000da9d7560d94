/*
 * Builds a new popup menu on each apply. It asks the supplied function for the current items and
 * lays them out in a GridBagLayout through GridBagBuilder's wrapping add, passing 2 as the wrap
 * count.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.formatting;

import com.lorvoria.either.Unit;
import com.lorvoria.functional.function.Function;
import com.lorvoria.swing.layout.GridBagBuilder;

import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

final class GridPopupMenuFactory implements Function<Unit, JPopupMenu> {
  private Function<Unit, List<JMenuItem>> listSource;

  GridPopupMenuFactory(final Function<Unit, List<JMenuItem>> listSource) {
    this.listSource = listSource;
  }

  @Override
  public JPopupMenu apply(Unit unit) {
    final JPopupMenu menu = new JPopupMenu();
    menu.setLayout(new GridBagLayout());

    // The item function runs once per popup, so the items it returns are fetched anew every time
    // the menu is built.
    final List<JMenuItem> items = listSource.apply(Unit.INSTANCE);

    GridBagBuilder.start().addWrapping(menu, items, 2);

    return menu;
  }
}
