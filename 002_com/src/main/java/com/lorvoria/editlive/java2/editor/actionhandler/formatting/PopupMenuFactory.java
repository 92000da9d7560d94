/*
 * Builds a new popup menu on each apply by adding the items from the list the raw source function
 * returns. The unchecked cast to List fails at runtime if the source returns anything else.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.formatting;

import com.lorvoria.either.Unit;
import com.lorvoria.functional.function.Function;
import com.lorvoria.editlive.util.menus.PopupMenus;

import java.util.List;

import javax.swing.JPopupMenu;

final class PopupMenuFactory implements Function<Unit, JPopupMenu> {
  private Function listSource;
  PopupMenuFactory(Function listSource) {
    this.listSource = listSource;
  }

  public JPopupMenu apply(Unit unit) {
    final JPopupMenu menu = new JPopupMenu();
    PopupMenus.addItems(menu, ((List)listSource.apply(Unit.INSTANCE)));
    return menu;
  }
}
