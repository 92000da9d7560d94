/*
 * Keeps a JMenu in step with a value, treating it as a single-choice list. The handler's static
 * items are String pairs of value and display text: a clicked item's text leads to its value or
 * custom action, and setValue leads from a value to the item to select. When nothing matches,
 * setValue appends a checked item showing the value and records it in two maps shared by all
 * menus, so the next call on that menu removes it.
 */
package com.lorvoria.editlive.java2.editor.actionhandler;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.WeakRefValueMap;
import com.lorvoria.editlive.java2.editor.color.ColorPopupMenu;

import java.awt.event.ActionEvent;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 *  A bridge for working with JMenus. Acts a bit like a JComboBox would, as no two
 *  menu items can be selected at once.
 */
public class JMenuCallback implements ListCallback {

  private static final Log log = LogFactory.getLog(JMenuCallback.class);
  
  private static final JMenuCallback INSTANCE = new JMenuCallback();
  
  /**
   * Menu to the key of its added item, with that key mapped back to the item below, so the item
   * can be found and removed later.
   */
  private Map/*<JMenu,Object>*/ _addedItems = new WeakHashMap();
  private Map/*<Object,JMenuItem>*/ _addedItemLookup = new WeakRefValueMap();
  
  private JMenuCallback() {}
  
  public static JMenuCallback getInstance() {
    return INSTANCE;
  }
  
  /**
   *   Gets the value for the entry named by the given event.
   */
  public String getEventValue(ActionEvent e, ActionHandler handler, int[] intValue) {
    // Only a button source has text to match; any other source, or text matching no item, gives
    // null.
    if(e.getSource() != null && e.getSource() instanceof AbstractButton) {
	    List items = handler.getStaticItemsIn(handler.getCombinedDef(e.getActionCommand()));
	    String text = ((AbstractButton) e.getSource()).getText();
	    Iterator i = items.iterator(); 
	    while(i.hasNext()) {
	      String[] item = (String[]) i.next();
	      // Index 1 is the display text and index 0 the value, matched ignoring case: with item
	      // {"3","Large"}, clicking "large" returns "3" and sets intValue[0] to 3.
	      if(item[1].equalsIgnoreCase(text)) {
	        try {
              intValue[0] = Integer.parseInt(item[0]);
	        }
            catch(NumberFormatException ex) {
              // A non-numeric value leaves intValue[0] unchanged but is still returned.
              log.trace("Could not parse value: " + item[0], ex);
	        }
	        return item[0];
	      }
	    }
	    log.debug("Return null");
	    return null;
    }
    return null;
}

  /**
   *  Sets the menu to the given value. Value matching ignores case.
   */
  public void setValue(Object oValue, int iValue, ActionHandler handler, Object view, Hashtable def) {
    if(view != null && !(view instanceof ColorPopupMenu)) {	// this null check and the check for ColorPopupMenu should be redundant
	  final JMenu menu = (JMenu) view;
	  // Clears every item first, since the private setValue only changes selections when the value
	  // matches a static item.
	  for(int j = 0; j < menu.getItemCount(); j++) {
	    menu.getItem(j).setSelected(false);
	  }
	  // Removes the item added by an earlier call, so each menu holds at most one.
	  if(_addedItems.containsKey(menu)) {
	    Object lookup = _addedItems.get(menu);
        menu.remove((JMenuItem) _addedItemLookup.get(lookup));
	    _addedItems.remove(menu);
	    _addedItemLookup.remove(lookup);
	  }
	  
	  // Tries the object value, then the int as text; e.g. oValue null and iValue 2 selects the
	  // item whose value is "2".
	  boolean found = setValue(oValue, handler, menu, def);
	  if(!found) { found = setValue(String.valueOf(iValue), handler, menu, def); }
	  if(!found) {
	    // the value is not one of the menu's items, so add it as an extra option
        final JMenuItem item = new JCheckBoxMenuItem(String.valueOf(oValue));
	    item.setSelected(true); 
	    menu.add(item);
	    Object lookup = new Comparable() {
	    public int compareTo(Object o) {
	        return this.hashCode() - o.hashCode();
	      }
	    };	// a distinct key object for each added item
	    _addedItems.put(menu, lookup);
	    _addedItemLookup.put(lookup, item);
	  }
    }
  }
  
  /**
   * True only if value matches a static item ignoring case and a menu item's text equals its
   * display text exactly; each match deselects all other items.
   */
  private boolean setValue(Object value, ActionHandler handler, JMenu menu, Hashtable def) {
    boolean found = false;
  	
    if(value != null) {
      final List items = handler.getStaticItemsIn(def);
      final Iterator i = items.iterator();
      while(i.hasNext()) {
        final String[] item = (String[]) i.next();
        if(item[0].toString().equalsIgnoreCase(value.toString())) {
          // toggle the radiogroup
          for(int j = 0; j < menu.getItemCount(); j++) {
            final JMenuItem mnuItem = menu.getItem(j);
            if(mnuItem.getText().equals(item[1])) {
              mnuItem.setSelected(true);
              found = true;
            }
            else {
              mnuItem.setSelected(false);
            }
          }
        }
      }
    }
    return found;
  }

  /**
   * No null check here, so view must be a JMenu.
   */
  public void setEnabled(boolean enabled, Object view, Hashtable def, ActionHandler handler) {
    JMenu menu = (JMenu) view;
    menu.setEnabled(enabled);
  }
  

  public Hashtable getEventDefinition(ActionEvent e, ActionHandler handler) {
    Hashtable result;
    
    if(e.getSource() != null && e.getSource() instanceof AbstractButton) {
	    List items = handler.getStaticItemsIn(handler.getCombinedDef(e.getActionCommand()));
	    String text = ((AbstractButton) e.getSource()).getText();
	    Iterator i = items.iterator(); 
	    while(i.hasNext()) {
	      String[] item = (String[]) i.next();
	      if(item[1].equalsIgnoreCase(text)) {
	        // Prefers the custom action named by the item's value, else the one named by the
	        // action command.
	        result = handler.getCustomAction(item[0]);
	        if (result == null)
	          result = handler.getCustomAction(e.getActionCommand());
	        return result;
	      }
	    }
	    log.debug("Return null");
	    return null;
    }
    return null;
  }
  
  

}
