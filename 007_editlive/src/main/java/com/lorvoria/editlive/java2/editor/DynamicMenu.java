package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.languages.Languages;

import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * A dynamic menu that refreshes on activation.
 */
public class DynamicMenu extends JMenu {
    private MenuItemAdder itemAdder;
    private ActionHandler itemSource;

    /**
     * Constructor.
     * @param source Action handler to take menu list for item sources.
     * @param adder Adder of menu items.
     *              Takes item hashtable and menu to add item to.
     */
    public DynamicMenu(ActionHandler source, MenuItemAdder adder) {
        itemSource = source;
		itemAdder = adder;
	}

	/** {@inheritDoc} */
	public void setPopupMenuVisible(boolean b) {
		// Items are rebuilt each time the popup is about to show; hiding leaves them in place.
		if (b) {
			for (int i = 0; i < getItemCount(); i++) {
				// Each current item's action command is unregistered before removeAll, because
				// fresh items are added below.
				itemSource.unregister(getItem(i).getActionCommand());
			}
			removeAll();
			Iterator i = itemSource.loadToolbarItems(getActionCommand()).iterator();
			while (i.hasNext()) {
				Hashtable item = (Hashtable)i.next();
				// Every loaded entry is marked with "isMenuSTyle" before being handed to the
				// adder.
				item.put("isMenuSTyle", "true");
				itemAdder.addItem(item, this);
			}
			// If nothing was added, a single disabled placeholder is shown so the menu never opens
			// empty.
			if (getItemCount() == 0) {
				JMenuItem item = new JMenuItem(Languages.getString(852));
				item.setEnabled(false);
				add(item);
			}
		}
		// Called last so the popup shows the rebuilt items.
		super.setPopupMenuVisible(b);
	}

    /**
     * Adds an action as a menu item.
     */
    public static interface MenuItemAdder {
        /**
         * @param item Item to add.
         * @param menu Menu to add to.
         * @return Success.
         */
        public boolean addItem(Hashtable item, JComponent menu);
    }
}
