package com.lorvoria.editlive.java2.editor.actionhandler;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.TextEvent;

import java.awt.event.ActionEvent;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;

/**
 * Toggle callback for any AbstractButton view. On and off map to the button's selected state, and
 * the label comes from the "text" and "offText" entries of the definition table.
 */
public class AbstractButtonToggleCallback implements ToggleCallback {
  
  private static final Log log = LogFactory.getLog("com.lorvoria.editlive.java2.editor.xml.actionhandler.AbstractButtonToggleCallback");
  
  /**
   * Holds no per-button state, so one shared instance serves every button.
   */
  private static final AbstractButtonToggleCallback INSTANCE = new AbstractButtonToggleCallback();
  
  private AbstractButtonToggleCallback() {}
  
  
  /**
   *  Gets the singleton instance of this class.
   */
  public static AbstractButtonToggleCallback getInstance() {
    return INSTANCE;
  }
  
  
  // ToggleCallback methods.
  
  public void onEvent(TextEvent e, Hashtable def, Object view, ActionHandler handler) {
    if(view != null) { // this null check should be redundant once the action handler nulls out unregistered known views
      final AbstractButton btn = ((AbstractButton) view);
      
      //if this button is a member of a group, deselect every other group member
      if((def.get("group") != null) && !"true".equals(def.get("allowMultipleSelection"))) {
        ///TODO. at present all the menu's are deselected apart from the one we deal with
        //if someone else can work out a better way to deal with multiselection we do it
        Object group = def.get("group");
        // Clears only views of the same class, or a class related by inheritance, so a menu item
        // and a toolbar button in one group leave each other alone. The calling button may be in
        // this list; it is selected again after the loop.
        Iterator i = handler.getViewsForGroup(group).iterator();
        while(i.hasNext()) {
          AbstractButton itemView = (AbstractButton) i.next();
          if (itemView.getClass().isAssignableFrom(btn.getClass()) || btn.getClass().isAssignableFrom(itemView.getClass())) {
              itemView.setSelected(false);
          }
        }
      }
      
      //if this button is a menuitem, change the text, else change the tool tip
      btn.setSelected(true);
      // Menu items show the text as their label; other buttons get it as a tooltip.
      if (btn instanceof JMenuItem) {
          btn.setText((String) def.get("text"));
      } else {
          btn.setToolTipText((String) def.get("text"));
      }
    }
  }
        
  /**
   * Always deselects. The label changes only when "offText" is defined; otherwise the current text
   * stays.
   */
  public void offEvent(TextEvent e, Hashtable def, Object view, ActionHandler handler) {
    if(view != null) {  // this null check should be redundant once the action handler nulls out unregistered known views
      final AbstractButton btn = ((AbstractButton) view);
      btn.setSelected(false);
      
      //if offText is undefined, do nothing, else change the text to offText
      if (def.get("offText") != null) {
        if (btn instanceof JMenuItem) {  
            btn.setText((String) def.get("offText"));
        } else {
            btn.setToolTipText((String) def.get("offText"));
        }
      }
    }
  }

  /**
   * Returns the definition's "value" entry and writes its integer form to intValue[0] when it
   * parses. For example, "3" sets intValue[0] to 3 and returns "3". A null value becomes "null",
   * fails to parse and leaves intValue[0] unchanged.
   */
  public Object getEventValue(ActionEvent e, ActionHandler handler, int[] intValue) {
    Hashtable def = handler.getCombinedDef(e.getActionCommand());
    Object value = def.get("value");
    final Object source = e.getSource();
    
    //if this button is a menuitem, change the text, else change the tool tip
    if(source instanceof AbstractButton) {
      AbstractButton button = (AbstractButton) source;
      
      //if value is a reference to selected
      if(value != null && value.equals("eljSelected")) {
        // Replaced by "true" or "false", which never parse as integers, so intValue[0] is left as
        // it was.
        value = String.valueOf(button.isSelected());
      }
      
      //if the button is off and offText is defined, show offText
      if(!button.isSelected() && def.get("offText") != null) {
        if (button instanceof JMenuItem) {  
            button.setText((String) def.get("offText"));
        } else {
            button.setToolTipText((String) def.get("offText"));
        }
      } else { //otherwise show the normal text
        if (button instanceof JMenuItem) {
            button.setText((String) def.get("text"));
        } else {
            button.setToolTipText((String) def.get("text"));
        }    
      }
    }

    // intValue is an out parameter and needs at least one element.
    try {
      intValue[0] = Integer.parseInt(String.valueOf(value));
    } catch (NumberFormatException ex) {
      log.trace("Could not parse value: " + value, ex);
    }
    
    return value;    
  }

  public void setEnabled(boolean enabled, Object view, Hashtable def, ActionHandler handler) {
    if(view != null) {  // this null check should be redundant once the action handler nulls out unregistered known views
      AbstractButton btn = ((AbstractButton) view);
      btn.setEnabled(enabled);
    }
  }
  
  /**
   * A null view counts as off.
   */
  public boolean isOn(Hashtable def, Object view, ActionHandler handler) {
    if(view != null) {    // this null check should be redundant once the action handler nulls out unregistered known views
      return ((AbstractButton) view).isSelected();
    }
    return false;
  }
}
