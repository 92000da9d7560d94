package com.lorvoria.editlive.java2.editor.ui.menubar;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.uitoolkit.JComponentFactory;

import java.util.Iterator;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class PopulatingJMenu extends JMenu  {
  private final LorvoriaAction _action;

  /**
   * Creates a menu whose items are rebuilt from the action's sub items
   * each time it is shown.
   *
   * @param action the <code>Action</code> to attach to the menu
   */
  public PopulatingJMenu(LorvoriaAction action){
    super();
    JComponentFactory.setComponentOrientation(this);
    _action = action;
    setAction(action);
  }

  /**
   * Items are rebuilt from the action's current sub items before the popup becomes visible.
   */
  public void setPopupMenuVisible(boolean b) {
    if(b){
      updateMenuItems();
    }
    super.setPopupMenuVisible(b);
  }

  protected void updateMenuItems() {
    // Earlier items, including the placeholder, are removed first so entries never build up.
    removeAll();
    List items = _action.getSubItems();
    for (Iterator iterator = items.iterator(); iterator.hasNext();) {
      LorvoriaAction item = (LorvoriaAction) iterator.next();
      JMenuItem menu = new LorvoriaMenuItem(item);
      // Items flagged as style headings are drawn with MenuItemSeparatorUI.
      if(Boolean.TRUE.equals(item.getValue("IS_STYLE_HEADING"))){
        menu.setUI(new MenuItemSeparatorUI());
      }
      add(menu);
    }

    if(getItemCount() == 0){
      // No sub items: show a disabled placeholder item
      JMenuItem none = new JMenuItem(Languages.getString(852));
      JComponentFactory.setComponentOrientation(none);
      none.setEnabled(false);
      add(none);
    }
  }
}
