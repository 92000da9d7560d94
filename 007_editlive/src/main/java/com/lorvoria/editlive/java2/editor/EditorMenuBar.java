/*
 * Builds the editor's Swing menu bar from the configuration, giving each configured action a menu
 * item wired to the action handler. The constructor adds a placeholder menu and runs buildMenus
 * either on the resource manager's job queue or at once. buildMenus may put an icon-only about
 * menu at index 0, then builds one menu per named "menuBar" entry through buildSubMenu,
 * addMenuEntry and addItem, and finally removes the placeholder. Every Swing change goes through
 * runOnEventThread, so those changes apply in the order they were queued. The pendingSeparator
 * field is shared by these methods to control where separators may appear.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.common.ColorMenuItem;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.UrlUtils;
import com.lorvoria.editlive.java2.config.EditLiveConfig;
import com.lorvoria.editlive.java2.editor.actionhandler.AbstractButtonToggleCallback;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.actionhandler.JMenuCallback;

import java.awt.Event;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import org.configtree.node.ConfigNode;

/**
 * A JMenuBar built from the editor configuration.
 */
public class EditorMenuBar extends JMenuBar implements DynamicMenu.MenuItemAdder {

  private static final Log log = LogFactory.getLog("com.lorvoria.editlive.java2.editor.EMenuBar");
  
  /**
   * True when the last entry added to the current menu was a separator.
   * Menus are built off the event thread where possible; the menubar itself
   * is changed on the event thread.
   */
  private boolean pendingSeparator;
  /**
   * Supplies the configuration, the job queue and the page URL used to resolve relative image
   * URLs.
   */
  private EditorCommandHandler commandHandler;
  /**
   * Resolves, registers and groups actions, loads list entries and listens to every created item's
   * actions.
   */
  private ActionHandler menuData;
  private boolean deferBuild = true;

  public EditorMenuBar(EditorCommandHandler commandHandler, ActionHandler menuData, boolean deferBuild) {
    this.pendingSeparator = false;
    this.commandHandler = commandHandler;
    this.menuData = menuData;

    this.deferBuild = deferBuild;
    
    // The placeholder stays last because each built menu is inserted at getMenuCount() - 1;
    // buildMenus removes it once all menus are queued.
    add(new JMenu(" ")); // To make the getMenuCount() functional

    Runnable build = new Runnable() {
      public void run() {
        buildMenus();
      }
    };

    // either hand the build to the job queue or build straight away
    if (this.deferBuild) {
      // On the job queue the build runs off the event thread, so its Swing changes reach the bar
      // later through invokeLater.
      commandHandler.getResourceManager().getJobQueue().schedule(build);
    }
    else {
      build.run();
    }
  }

  protected void runOnEventThread(final Runnable job) {
    // invokeLater runs jobs in the order they were queued, so each later insert or removal sees
    // the changes queued before it.
    if (!SwingUtilities.isEventDispatchThread()) SwingUtilities.invokeLater(job);
    else job.run();
  }


  protected void buildMenus() {
    // The about menu is shown unless the setting equals "false" ignoring case; a missing setting
    // also shows it.
    if (!"false".equalsIgnoreCase(commandHandler.getConfig().getString("menubar.showAboutMenu"))) {
      final JMenu iconMenu = new JMenu();

      try {
        // If the icon fails to load, the menu is still built, just without an icon.
        final URL url = new URL(menuData.resolveImageUrl("small_logo.gif"));
        iconMenu.setIcon(new ImageIcon(url));
        iconMenu.setName("aboutMenu");
      } catch (Exception e) {
        System.err.println("Error Loading EditLive! Icon");
        e.printStackTrace();
      }

      final Hashtable about = new Hashtable();
      about.put("XMLID", "menu");
      about.put("name", "eljAboutELJ");
      // The about entry passes through addItem like any configured entry; if it resolves to
      // nothing, the icon menu is still added, empty.
      addItem(about, iconMenu);

      runOnEventThread(new Runnable() {
        public void run() {
          // Index 0 keeps the about menu ahead of every configured menu.
          add(iconMenu, 0);
        }
      });
    }
    EditLiveConfig config = commandHandler.getConfig();

    // iterate through the menus
    Enumeration en = config.getVector("menuBar").elements();

    while (en.hasMoreElements()) {
      Hashtable menuAttrs = (Hashtable) en.nextElement();
      Enumeration menuEn = menuAttrs.keys();

      while (menuEn.hasMoreElements()) {
        String key = (String) menuEn.nextElement();

        // Only each entry's "name" key matters, and each name builds one menu.
        if (key.equalsIgnoreCase("name")) {
          String menuName = (String) menuAttrs.get(key);

          Vector subMenu = config.getVectorByName("menuBar.menu", menuName);
          buildSubMenu(subMenu, menuName);
        }
      }
    }

    // remove the temporary menu that was added
    runOnEventThread(new Runnable() {
      public void run() {
        // This is queued after every insert, so the last menu here is the placeholder.
        remove(getMenu(getMenuCount() - 1));
        // force a layout update
        invalidate();
        validate();
        repaint();
      }
    });
  }

  protected void buildSubMenu(Vector subMenu, String menuName) {
    // The unmodified name, "&" included, is kept for the configuration lookup below.
    String realMenuName = menuName;
    char accelerator = (char) 0;

    if (menuName.indexOf("&") > -1) {
      // Example: "&File" gives mnemonic 'F' and label "File"; only the first "&" is handled.
      accelerator = menuName.charAt(menuName.indexOf("&") + 1);
      menuName = menuName.substring(0, menuName.indexOf("&")) + 
      menuName.substring(menuName.indexOf("&") + 1, menuName.length());
    }

    final JMenu temp = new JMenu(menuName);
    // Resets the separator state so the previous menu's trailing separator doesn't block one here.
    pendingSeparator = false;


    if (!Character.isWhitespace(accelerator)) {
        temp.setMnemonic(accelerator);
    }

    // Stays true until an entry is actually added, so leading separators are skipped and a menu
    // with no added entries is never put on the bar.
    boolean firstLoop = true;

    for (int j = 0; j < subMenu.size(); j++) {
      Hashtable entry = (Hashtable) subMenu.get(j);
      String entryName = (String) entry.get("name");

      if (entryName != null) {
          ConfigNode node = commandHandler.getConfig().getElementByName("menuBar." + realMenuName + ".submenu", entryName);
          if(node != null) {
              // Attaches the matching configuration node to the entry map itself, for later
              // consumers of the entry.
              entry.put("node", node);
          }
      }
      if (addMenuEntry(entry, temp, firstLoop)) firstLoop = false;
    }


    // drop a trailing separator
    if (!firstLoop && pendingSeparator) {
      final JMenu tempMenu = temp;
      runOnEventThread(new Runnable() {
        public void run() {
          tempMenu.remove(tempMenu.getItemCount() - 1);
        }
      });
    }

    if (!firstLoop) {
      final JMenu tempMenu = temp;

      runOnEventThread(new Runnable() {
        public void run() {
          // Inserting before the placeholder keeps menus in configuration order.
          add(tempMenu, getMenuCount() - 1);
          // force a layout update
          invalidate();

          // A deferred build may finish after the bar is shown, so the parent is laid out again.
          if (getParent() != null) {
            getParent().invalidate();
            getParent().validate();
            getParent().repaint();
          }
        }
      });
    }
  }

  /**
   * Returns true only when something was added to the menu. A separator is added only after an
   * item and never straight after another separator, which collapses runs.
   */
  protected boolean addMenuEntry(Hashtable subMenuItem, JMenu menu, boolean firstLoop) {
    String className = subMenuItem.get("XMLID").toString();

    if (className.equalsIgnoreCase("menuSeparator")) {
      if (!firstLoop && !pendingSeparator) {
        final JMenu tempMenu = menu;
        runOnEventThread(new Runnable() {
          public void run() {
            tempMenu.addSeparator();
          }
        });

        pendingSeparator = true;

        return true;
      }
      else {
        return false;
      }
    }
    else if (className.equalsIgnoreCase("menuItemGroup")) {
      // A group counts as added if any of its items was added.
      return addMenuItemGroup(subMenuItem, menu);
    }
    else {
      return addItem(subMenuItem, menu);
    }
  }

  protected boolean addMenuItemGroup(Hashtable subMenuItem, JMenu menu) {
    boolean plugged =false;
    String groupName = (String) subMenuItem.get("name");

    for (Iterator it = menuData.iterateGroup(groupName); it.hasNext();)
      if(addItem((Hashtable) it.next(), menu)) {
        plugged=true;
      }
    return plugged;
  }

  public boolean addItem(Hashtable subMenuItem, JComponent menu) {
    subMenuItem = menuData.resolveAction(subMenuItem);
    // Actions the handler can't resolve are skipped, and the entry counts as not added.
    if (subMenuItem == null)
      return false;

    String name = (String) subMenuItem.get("name");
    // Example: "bold" becomes "mnubold", while "MnuSave" stays as it is.
    if ((name != null) && !name.toLowerCase().startsWith("mnu"))
      subMenuItem.put("name", "mnu" + name);
    String action = menuData.register(subMenuItem);

    JMenuItem mItem;

    if ("true".equalsIgnoreCase((String) subMenuItem.get("isSubMenu"))) {
      // build a dynamic menu and make it into a submenu
      mItem = new DynamicMenu(menuData, this);
    }
    else if ("true".equalsIgnoreCase((String) subMenuItem.get("isToggle"))) {
      mItem = new JCheckBoxMenuItem();
      // The selected state is set here, before the text is chosen, so the offText check below sees
      // it.
      if ("true".equalsIgnoreCase((String) subMenuItem.get("selected"))) {
        mItem.setSelected(true);
      }



    }
    else if ("true".equalsIgnoreCase((String) subMenuItem.get("islist"))) {
      mItem = new JMenu();

      // list entries of a colour list are shown as colour items
      boolean isColor = false;
      if ("true".equalsIgnoreCase((String) subMenuItem.get("iscolor"))) {
        isColor = true;
      }

      // Each entry is a String[] whose index 1 is the label. All list entries share the group's
      // action command and listener.
      List items = menuData.loadComboItems(subMenuItem);

      for (Iterator it = items.iterator(); it.hasNext();) {
        String[] item = (String[]) it.next();
        JMenuItem listItem;
        if (isColor){
          listItem = new ColorMenuItem(item[1]);
        }else {
          listItem = new JCheckBoxMenuItem(item[1]);
        }


        listItem.setActionCommand(action);
        listItem.addActionListener(menuData);


        ((JMenu) mItem).add(listItem);
      }

      // as we are creating a JMenu which is acting as a list then set the
      // callback to be JMenuCallback
      subMenuItem.put("callback", JMenuCallback.getInstance());

    }
    else {
      mItem = new JMenuItem();
    }

    // Any item without a callback set above (every kind except a list) gets the button-toggle
    // callback.
    if(subMenuItem.get("callback") == null) {
     subMenuItem.put("callback", AbstractButtonToggleCallback.getInstance());
    }


    String text = (String) subMenuItem.get("text");
    // offText is used whenever the item is not selected, including non-toggle items, which are
    // never selected.
    if (!mItem.isSelected() && subMenuItem.get("offText") != null) {
      text = (String) subMenuItem.get("offText");
    }
    if ("false".equalsIgnoreCase((String)subMenuItem.get("enabled"))) {
      mItem.setEnabled(false);
    }

    if (text != null) {
      char accelerator = (char) 0;

      // Example: "Sa&ve" gives mnemonic 'v' and text "Save".
      if (text.indexOf("&") > -1) {
        accelerator = text.charAt(text.indexOf("&") + 1);
        text = text.substring(0, text.indexOf("&")) + text.substring(text.indexOf("&") + 1, text.length());
      }

      mItem.setText(text);

      if (!Character.isWhitespace(accelerator)) {
          mItem.setMnemonic(accelerator);
      }
    }

    // An explicit mnemonic is set after the "&" one and overrides it; only its first character is
    // used.
    if (subMenuItem.get("mnemonic") != null)
      mItem.setMnemonic(subMenuItem.get("mnemonic").toString().charAt(0));

    Object accelerator = subMenuItem.get("shortcut");
    if (accelerator != null) {
      if (accelerator instanceof KeyStroke) {
        KeyStroke keyAccelerator = (KeyStroke) accelerator;


        // the shortcut is always shown with CTRL added to its modifiers
        mItem.setAccelerator(KeyStroke.getKeyStroke(keyAccelerator.getKeyCode(), keyAccelerator.getModifiers() | Event.CTRL_MASK));
      }
      else {
        // String shortcuts use KeyStroke's text form, such as "control S"; a malformed one yields
        // null, leaving no accelerator.
        mItem.setAccelerator(KeyStroke.getKeyStroke(accelerator.toString()));
      }
    }

    String imageUrl = (String) subMenuItem.get("imageURL");

    // Only non-empty values without a scheme colon are resolved against the page URL. Example:
    // "icons/b.gif" becomes relative to that page.
    if ((imageUrl != null) && (imageUrl.toLowerCase().indexOf(":") < 0) && !imageUrl.equals("")) {
      imageUrl = UrlUtils.resolveRelative(commandHandler.getPageUrl().toExternalForm(), imageUrl);
    }

    if (imageUrl != null) {
      try {
        URL url = new URL(imageUrl);

        mItem.setIcon(new ImageIcon(url));
      }
      catch (Exception ex) {
        log.error("Failed to retrieve toolbar button image: " + imageUrl, ex);
      }
    }

    mItem.setActionCommand(action);
    mItem.addActionListener(menuData);

    final JMenuItem item = mItem;

    // Items with neither text nor icon are not added or bound, and pendingSeparator keeps its
    // value.
    if ((item.getText() == null || item.getText().equals("")) && (item.getIcon() == null))
      return false;

    final JComponent comp = menu;

    runOnEventThread(new Runnable() {
      public void run() {

        comp.add(item);
        comp.invalidate();
        comp.repaint();
      }
    });


    menuData.bindValue(action, mItem);
    // A real item now ends the menu, so a following separator is allowed again.
    pendingSeparator = false;

    return true;
  }
}
