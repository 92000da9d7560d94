/*
 * A JMenu whose submenu is the action's own popup. Reflection replaces JMenu's private popup
 * field, and the menu becomes that popup's invoker.
 */
package com.lorvoria.editlive.java2.editor.ui;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.lang.reflect.Field;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

public class PopupMenu extends JMenu {
  final JPopupMenu _popup;

  public PopupMenu(LorvoriaAction action) {
    super(action);
    _popup = action.getPopupMenu();

    try {
      // If the field lookup failed, POPUP_MENU is null and this throws. The steps after it are
      // then skipped and the error is printed.
      POPUP_MENU.set(this, _popup);
      _popup.setInvoker(this);
      popupListener = createWinListener(_popup);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // JMenu's popup menu field is private, so it is replaced via reflection
  static final Field POPUP_MENU;
  static {
    Field popup = null;
    try {
      popup = JMenu.class.getDeclaredField("popupMenu");
      popup.setAccessible(true);
    } catch (Exception e) {
      e.printStackTrace();
    }
    POPUP_MENU = popup;
  }
}
