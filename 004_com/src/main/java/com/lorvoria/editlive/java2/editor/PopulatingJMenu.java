package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.languages.Languages;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * JMenu which has items defined in the template.
 */
public class PopulatingJMenu extends JMenu {

    private ActionHandler _actionHandler;
    private ItemHandler _itemHandler;

    /**
     * Constructs a new PopulatingJMenu.
     *
     * @param actionHandler Action Handler used to get items from the template.
     * @param handler Performs tasks to add the item that has been created to
     *                the menu.
     */
    public PopulatingJMenu(ActionHandler actionHandler, ItemHandler handler) {
        _actionHandler = actionHandler;
        _itemHandler   = handler;
    }

    /**
     * Show or hide the menu.
     * <p>
     * When showing, the menu is repopulated from the ActionHandler.
     * </p>
     * <p>
     * Child items are removed from the menu before adding them
     * again. Calls the ActionHandler to get the items, this is
     * done by calling getItemsIn for the action command.
     * </p>
     * <p>
     * For each def instruction add it to the menu.
     * </p>
     * <p>
     * If the menu has no items, a disabled placeholder item is added.
     * </p>
     *
     * @param b Perform action, show/hide the menu.
     */
    public void setPopupMenuVisible(boolean b) {
        // Each old item's action command is unregistered from the handler before the items are
        // removed, so custom actions do not pile up across openings.
        if (b) {
            for (int i = 0; i < getItemCount(); i++)
                _actionHandler.removeCustomAction(getItem(i).getActionCommand());
            removeAll();
            // Items are looked up by this menu's action command.
            List items = _actionHandler.getItemsIn(getActionCommand());
            for (Iterator i = items.iterator(); i.hasNext(); ) {
                Hashtable def = (Hashtable)i.next();
                // The ItemHandler decides how each definition becomes a menu item; its boolean
                // result is ignored.
                _itemHandler.addItem(def, this);
            }
            // A disabled placeholder is added when nothing was added.
            if (getItemCount() == 0) {
                JMenuItem none = new JMenuItem(Languages.getString(852));
                none.setEnabled(false);
                add(none);
            }
        }
        // Hiding only delegates; the items stay until the menu is next shown.
        super.setPopupMenuVisible(b);
    }


    /**
     * Used to perform custom handling when a new item is added to the menu.
     */
    public interface ItemHandler {
        public boolean addItem(Hashtable def, JComponent parent);
    }
}
