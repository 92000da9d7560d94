/*
 * Builds a right-click popup menu from the configuration entries listed under a menu key, turning
 * each entry into a plain, toggle, list or submenu item. populateMenu reads the entries and
 * attaches any matching submenu config node. It then hands each entry to addItem. addItem asks the
 * ActionHandler to resolve the entry into an action map and builds the matching Swing item. It
 * routes the item's events back to the same handler and binds the item to the handler under its
 * action key.
 */
package com.lorvoria.editlive.java2.editor.contextmenu;

import com.lorvoria.editlive.common.ColorMenuItem;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.UrlUtils;
import com.lorvoria.editlive.java2.editor.DynamicMenu;
import com.lorvoria.editlive.java2.editor.actionhandler.AbstractButtonToggleCallback;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.actionhandler.JMenuCallback;

import java.awt.Component;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import org.shared.config.ConfigNode;

public class ContextPopupMenu extends JPopupMenu implements DynamicMenu.MenuItemAdder {
  private static final Log log = LogFactory.getLog("com.lorvoria.editlive.java2.editor.context.ContextPopupMenu");

  private EditorCommandHandler commandHandler;
  /**
   * Resolves config entries into action maps, receives every item's action events and is told
   * about each added item through bindValue.
   */
  private ActionHandler actionHandler;

  /**
   * Populates during construction, so a subclass overriding getMenuKey must not rely on its own
   * instance fields, which are not yet set when it runs.
   */
  public ContextPopupMenu(EditorCommandHandler commandHandler) {
    super();
    this.commandHandler = commandHandler;
    actionHandler = commandHandler.getEditorSupport();
    populateMenu();
  }

  protected void populateMenu() {
    Enumeration e = commandHandler.getConfig().getItems(getMenuKey()).elements();
    while (e.hasMoreElements()) {
      Hashtable menuItemData = (Hashtable) e.nextElement();
      String name = (String) menuItemData.get("name");
      if (name != null) {
        // A named entry may have a matching child under "<menuKey>.submenu". It is stored under
        // "node" so a DynamicMenu built from this entry can find its children.
        ConfigNode submenu = commandHandler.getConfig().findChild(getMenuKey() + ".submenu", name);
        if (submenu != null) {
          menuItemData.put("node", submenu);
        }
      }
      addItem(menuItemData, this);
    }
  }

  protected String getMenuKey() {
    return "shortcutMenu.shrtMenu";
  }

  public boolean addItem(Hashtable menuItemData, JComponent parentMenu) {
    // Separators are added only when the parent already has items and its last one is not a
    // separator, so leading and doubled separators are dropped. True is returned either way.
    if ("shrtMenuSeparator".equalsIgnoreCase((String) menuItemData.get("XMLID"))) {
      Component[] items = parentMenu instanceof JMenu ? ((JMenu) parentMenu).getMenuComponents() : parentMenu.getComponents();
      if (items.length > 0 && !(items[items.length - 1] instanceof JSeparator))
        parentMenu.add(new JPopupMenu.Separator());
      return true;
    }

    Hashtable actionMap = actionHandler.resolveAction(menuItemData);
    // Entries the handler cannot resolve are skipped and report false to the caller.
    if (actionMap == null) {
      return false;
    }

    // Create menu item and listener
    String actionKey = actionHandler.getActionKey(actionMap);
    JMenuItem menuItem = null;
    // The flags are checked in order isSubMenu, isToggle, islist, and the first one that is "true"
    // decides the item type. Only isSubMenu is compared case-sensitively.
    if ("true".equals(actionMap.get("isSubMenu")))
      menuItem = new DynamicMenu(actionHandler, this);
    else if ("true".equalsIgnoreCase((String) actionMap.get("isToggle"))) {
      menuItem = new JCheckBoxMenuItem();
      if ("true".equalsIgnoreCase((String) actionMap.get("selected")))
        menuItem.setSelected(true);
    } else if ("true".equalsIgnoreCase((String) actionMap.get("islist"))) {
      boolean isColor = false;
      if ("true".equalsIgnoreCase((String) actionMap.get("iscolor")))
        isColor = true;
      menuItem = new JMenu();
      // List menus get the JMenuCallback, so the default callback assignment below leaves them
      // alone.
      actionMap.put("callback", JMenuCallback.getInstance());
      List comboItems = actionHandler.loadComboItems(actionMap);
      ButtonGroup group = new ButtonGroup();
      // Each combo entry is a String array whose second element is the label. The ButtonGroup
      // keeps at most one entry selected, and all entries share the parent's action key.
      for (Iterator it1 = comboItems.iterator(); it1.hasNext();) {
        JMenuItem btn = null;
        String[] data = (String[]) it1.next();
        if (isColor)
          btn = new ColorMenuItem(data[1]);
        else
          btn = new JCheckBoxMenuItem(data[1]);
        group.add(btn);
        btn.setActionCommand(actionKey);
        btn.addActionListener(actionHandler);
        ((JMenu) menuItem).add(btn);
      }
    } else
      menuItem = new JMenuItem();

    if (actionMap.get("callback") == null)
      actionMap.put("callback", AbstractButtonToggleCallback.getInstance());

    if ("false".equalsIgnoreCase((String) actionMap.get("enabled")))
      menuItem.setEnabled(false);

    String text = (String) actionMap.get("text");
    // An unselected item shows offText when one is configured, so a toggle can carry a different
    // label for each state.
    if (!menuItem.isSelected() && actionMap.get("offText") != null)
      text = (String) actionMap.get("offText");
    if (text != null) {
      // an '&' marks the mnemonic character and is removed from the label
      char mnemonic = 0;
      // For "Save &As" the mnemonic becomes 'A' and the label becomes "Save As".
      if (text.indexOf("&") > -1) {
        mnemonic = text.charAt(text.indexOf("&") + 1);
        text = text.substring(0, text.indexOf("&"))
                + text.substring(text.indexOf("&") + 1, text.length());
      }
      menuItem.setText(text);
      if (!Character.isWhitespace(mnemonic))
        menuItem.setMnemonic(mnemonic);
    }

    String imageURL = (String) actionMap.get("imageURL");
    // A value with no ':' is taken as relative and resolved against the upload base. For example,
    // "images/cut.gif" is resolved while "http:..." is used as given.
    if (imageURL != null && !imageURL.equals("") && imageURL.toLowerCase().indexOf(":") < 0)
      imageURL = UrlUtils.resolve(commandHandler.getUploadBase().toExternalForm(), imageURL);
    if (imageURL != null && !imageURL.equals("")) {
      try {
        URL url = new URL(imageURL);
        menuItem.setIcon(new ImageIcon(url));
      } catch (Exception ex) {
        // image is giving us problems
        log.error("Failed to retrieve toolbar button image: " + imageURL, ex);
      }
    }

    menuItem.setActionCommand(actionKey);
    menuItem.addActionListener(actionHandler);

    // An item with neither text nor icon would be invisible, so it is not added and not bound, and
    // false is returned.
    if ((menuItem.getText() == null || menuItem.getText().equals("")) &&
            menuItem.getIcon() == null)
      return false;
    else {
      parentMenu.add(menuItem);
      actionHandler.bindValue(actionKey, menuItem);
      return true;
    }
  }
}
