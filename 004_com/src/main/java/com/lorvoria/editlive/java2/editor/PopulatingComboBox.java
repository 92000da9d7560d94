package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;

import java.awt.Event;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.EventListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * This class allows creation of combo boxes whose contents are based on a function
 * in the action handler.
 */
public class PopulatingComboBox extends JComboBox implements PopupMenuListener, MouseListener, KeyListener { 

    /**
     * Used for call to updateItems to get items.
     */
    protected ActionHandler _handler;

    /**
     * Used for call to updateItems to get items.
     */
    protected String _key;

    /**
     * The last item added via addItem.
     */
    protected Object _added = null;

    /**
     * Create a combo box with contents based on a function in the action handler.
     *
     * @param handler the ActionHandler to use to get items via a call to getItemsIn
     * @param key the name of the function to get the items
     */
    public PopulatingComboBox(ActionHandler handler, String key) {
        _handler = handler;
        _key = key;
        
        // With MINOR_VERSION of at least 4 and MAJOR_VERSION of at least 1, the items are
        // refreshed when the popup opens. Otherwise mouse and key listeners are added to the box
        // and to the child components that exist at this point.
        if ((EditorCommandHandler.MINOR_VERSION >= 4) &&
        	  (EditorCommandHandler.MAJOR_VERSION >= 1)) {
        	addPopupMenuListener(this);
        }
        else {
        	addMouseListener(this);
        	addKeyListener(this);
        	for (int i = 0 ; i < getComponentCount(); i++) {
        		getComponent(i).addMouseListener(this);
        		getComponent(i).addKeyListener(this);
        	}
        }
        // Populated once here so the box starts with the handler's items.
        updateItems();
    }

    /**
     * Selects the provided item in the list.
     *
     * @param obj the item to select
     */
    public void setSelectedItem(Object obj) {
        // Reselecting the current item skips the refresh; a null object always refreshes.
        if (obj == null || !obj.equals(getSelectedItem())) {
            updateItems();
            super.setSelectedItem(obj);
        }
    }

    /**
     * Selects the provided item in the list.
     *
     * @param obj the item to select
     * @param add whether the object should be added to the list
     */
    public void setSelectedItem(Object obj, boolean add) {
        if (obj == null || !obj.equals(getSelectedItem())) {
            // Clearing _added drops the previously added extra item on this refresh. The new
            // object is added after the refresh, so it survives later refreshes until _added is
            // cleared again.
            _added = null;
            updateItems();
            if (add) {
                addItem(obj);
                _added = obj;
            }
            super.setSelectedItem(obj);
        }
    }

    /**
     * Selects the item at <index> in the list.
     *
     * @param index the index of the item to select
     */
    public void setSelectedIndex(int index) {
        if (index != getSelectedIndex()) {
            _added = null;
            updateItems();
            // The index is resolved against the refreshed list, not the list the caller saw.
            super.setSelectedItem(getModel().getElementAt(index));
        }
    }


    // PopupMenuListener interface methods
    public void popupMenuCanceled(PopupMenuEvent e) {}

    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}

    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        updateItems();
    }


    /**
     * Update the items that get shown from the action handler.
     * <p>First get the values as a list from the handler, then
     * get a list containing an item for each element "text" in each
     * of the hashtables in this list. Store the currently selected
     * item before removing items from the list.
     * </p>
     * <p>Add these items to the list, then the item that was last
     * added via addItem, if not null. Then re-selects the previously
     * selected item, while adding it to the list if it is not already 
     * in the list.
     * </p>
     */
    public void updateItems() {
        Object selectedItem = getSelectedItem();
        // Action listeners are detached while the list is rebuilt, so the removals, additions and
        // reselection fire no action events. They are reattached in the same order at the end.
        EventListener[] listeners = getListeners(actionListenerClass == null ? (actionListenerClass = classForName("java.awt.event.ActionListener")) : actionListenerClass);
        
        for (int i = 0; i < listeners.length; i++)
            removeActionListener((ActionListener)listeners[i]);
        removeAllItems();
        List items = _handler.getItemsIn(_key);
        for (Iterator i = items.iterator(); i.hasNext(); ) {
            Hashtable def = (Hashtable)i.next();
            // Each entry is a Hashtable, and its "text" value becomes an item.
            addItem(def.get("text"));
        }
        
        if (_added != null)
            addItem(_added);
        if (selectedItem != null) {
            // Keep the previous selection even if it is not among the new items
            boolean found = false;
            // Matched with equals; the old selection is appended if the refreshed list lacks it.
            for (int i = 0; i < getItemCount(); i++) {
                if (getItemAt(i).equals(selectedItem))
                    found = true;
            }
            if (!found) {
                addItem(selectedItem);
            }
            // This goes straight to the superclass, so selecting the previous item does not
            // trigger a nested refresh of the list that was just rebuilt.
            super.setSelectedItem(selectedItem);
        }
        
        for (int i = 0; i < listeners.length; i++)
            addActionListener((ActionListener)listeners[i]);
    }


    // MouseListener methods.

    /**
     * MouseListener method - not used.
     *
     * @param e ignored
     */
    
    public void mouseClicked(MouseEvent e) {
    }

    /**
     * MouseListener method - not used.
     *
     * @param e ignored
     */
    public void mouseEntered(MouseEvent e) {
    }

    /**
     * MouseListener method - not used.
     *
     * @param e ignored
     */
    public void mouseExited(MouseEvent e) {
    }

    /**
     * When the mouse is pressed and this is a popup trigger, call updateItems.
     *
     * @param e the MouseEvent
     */
    public void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger())
            updateItems();
    }

    /**
     * MouseListener method - not used.
     *
     * @param e ignored
     */
    public void mouseReleased(MouseEvent e) {
    }


    // KeyListener methods

    /**
     * When a key is pressed while in the JComboBox or its drop down list,
     * update from the action handler.
     *
     * @param e the KeyEvent
     */
    public void keyPressed(KeyEvent e) {
        updateItems();
    }

    /**
     * KeyListener method - not used.
     *
     * @param e ignored
     */
    public void keyReleased(KeyEvent e) {
    }

    /**
     * KeyListener method - not used.
     *
     * @param e ignored
     */
    public void keyTyped(KeyEvent e) {
    }


    /**
     * Updates the items on legacy AWT key, mouse down, focus gained and
     * action events.
     *
     * @param evt the AWT event
     *
     * @return the result of the superclass handling
     */
    public boolean handleEvent(Event evt) {
        // Legacy AWT event path: key, mouse-down, action and focus events all refresh the items
        // first.
        switch(evt.id) {
            case Event.KEY_PRESS :
            case Event.KEY_ACTION :
            case Event.MOUSE_DOWN :
            case Event.ACTION_EVENT :
            case Event.GOT_FOCUS :
                updateItems();
                break;

        }
        return super.handleEvent(evt);

    }


    static Class actionListenerClass;


    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class is rethrown as an error instead of a checked exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
