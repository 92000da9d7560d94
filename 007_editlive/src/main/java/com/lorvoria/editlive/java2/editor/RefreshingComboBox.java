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

import javax.swing.JComboBox;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * This class extends the Swing <code>JComboBox</code> class so that when the
 * dropdown opens, the contents are renewed.
 */
public class RefreshingComboBox extends JComboBox implements
  PopupMenuListener, MouseListener, KeyListener
{
  /**
   * Stores a ref to the{@link ActionHandler} object containing the key
   * information for creating and executing the items to be shown.
   */
  protected ActionHandler config;
  
  /**
   * The key used by the {@link ActionHandler} for key look ups.
   */
  protected String actionKey;
  
  /**
   * This constructor will take a reference to an {@link ActionHandler} object
   * that contains the key and value pairing, and also the value that will
   * identify this comboBox when EditLive! calls a registered listener.
   * 
   * @param config The reference to the configuration file
   * @param actionKey The key that identifies this particular object
   */
  public RefreshingComboBox(ActionHandler config,
    String actionKey)
  {
    super();
    this.config = config;
    this.actionKey = actionKey;
    // older Java versions refresh on mouse and key events instead of popup events
    if (EditorCommandHandler.minorJavaVersion < 4
      || EditorCommandHandler.majorJavaVersion < 1)
    {
      addMouseListener(this);
      addKeyListener(this);
      for (int childIdx = 0; childIdx < getComponentCount(); childIdx++) {
        getComponent(childIdx).addMouseListener(this);
        getComponent(childIdx).addKeyListener(this);
      }
    } else {
      addPopupMenuListener(this);
    }
  }
  
  /**
   * Reloads the items before a changed selection is applied.
   * @param item The currently selected <code>Object</code>
   */
  public void setSelectedItem(Object item)
  {
    // Only a changed selection reloads, and null always does. The reload runs first, so the new
    // items exist when the selection is applied.
    if (item == null || !item.equals(getSelectedItem())) {
      reloadItems();
      super.setSelectedItem(item);
      
    }
  }
  
  /**
   * Reloads the items before a changed selection is applied.
   * 
   * @param index The index of the currently selected <code>Object</code>
   */
  public void setSelectedIndex(int index)
  {
    // The same rule holds for indexes: an unchanged index does not reload.
    if (index != getSelectedIndex()) {
      reloadItems();
      super.setSelectedIndex(index);
    }
  }
  
  /**
   * Method required by the <code>PopupMenuListener</code> interface. No
   * action required.
   * 
   * @param e The PopupMenuEvent associated with this menu
   */
  public void popupMenuCanceled(PopupMenuEvent e)
  {
  }
  
  /**
   * Method required by the <code>PopupMenuListener</code> interface. No
   * action required.
   * 
   * @param e The PopupMenuEvent associated with this menu
   */
  public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
  {
  }
  
  /**
   * Method required by the <code>PopupMenuListener</code> interface. When
   * the popup is about to show we want to refresh the items as this is one of
   * the main reasons for this class.
   * 
   * @param e The PopupMenuEvent associated with this menu
   */
  public void popupMenuWillBecomeVisible(PopupMenuEvent e)
  {
    reloadItems();
  }
  
  /**
   * This method will reload the items associated with this objects
   * {@link ActionHandler} reference and the refresh the contents of this
   * object with the key ActionHandler.
   */
  private void reloadItems()
  {
    // Rebuilds the list from loadToolbarItems, showing each item's "text" value.
    Object currSelection = getSelectedItem();
    
    // detach the action listeners so rebuilding the items fires no actions
    Class actionListenerClass = ActionListener.class;
    // The listeners are kept in this array so all of them can be put back afterwards in their
    // original order.
    EventListener[] listeners = getListeners(actionListenerClass);
    for (int j = 0; j < listeners.length; j++) {
      removeActionListener((ActionListener) listeners[j]);
    }
    removeAllItems();
    Iterator iter = config.loadToolbarItems(actionKey).iterator();
    while (iter.hasNext()) {
      Hashtable item = (Hashtable) iter.next();
      addItem(item.get("text"));
    }
    
    // keep the previous selection, adding it if it is no longer listed
    if (currSelection != null) {
      boolean contains = false;
      for (int q = 0; q < getItemCount(); q++) {
        // Equality, not identity, decides whether the old selection is still listed.
        if (getItemAt(q).equals(currSelection)) {
          contains = true;
        }
      }
      if (!contains) {
        addItem(currSelection);
      }
      setSelectedItem(currSelection);
    }
    
    // Listeners return only after the selection is restored, so the reload itself fires no action
    // events.
    for (int j = 0; j < listeners.length; j++) {
      addActionListener((ActionListener) listeners[j]);
    }
  }
  
  public void mouseClicked(MouseEvent e)
  {
    
  }
  
  public void mouseEntered(MouseEvent e)
  {
    
  }
  
  public void mouseExited(MouseEvent e)
  {
    
  }
  
  /**
   * Registered only on older Java; a press refreshes the list before it opens.
   */
  public void mousePressed(MouseEvent e)
  {
    reloadItems();
  }
  
  public void mouseReleased(MouseEvent e)
  {
    
  }
  
  /**
   * Registered only on older Java; a key press refreshes the list as well.
   */
  public void keyPressed(KeyEvent e)
  {
    reloadItems();
  }
  
  public void keyReleased(KeyEvent e)
  {
    
  }
  
  public void keyTyped(KeyEvent e)
  {
    
  }
  
  public boolean handleEvent(Event evt)
  {
    // refresh the items on raw key, mouse, action and focus events
    switch (evt.id) {
      case Event.KEY_PRESS:
      case Event.KEY_ACTION:
      case Event.MOUSE_DOWN:
      case Event.ACTION_EVENT:
      case Event.GOT_FOCUS:
        reloadItems();
        break;
      default:
        // Noop Provided for completeness.
    }
    // Every event still goes on to the superclass, and its result is returned.
    return super.handleEvent(evt);
  }
}
