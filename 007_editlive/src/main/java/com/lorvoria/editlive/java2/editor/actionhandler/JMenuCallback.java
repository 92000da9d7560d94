package com.lorvoria.editlive.java2.editor.actionhandler;

import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

/**
 * A menu callback for handling JMenu instances.
 */
public class JMenuCallback implements MenuCallback
{
  // commons logging
  private static final Log LOG
    = LogFactory.getLog("com.lorvoria.editlive.java2.editor.actionhandler.JMenuCallback");

  private static final JMenuCallback INSTANCE = new JMenuCallback();

  /**
   * Weak keys let a menu that is referenced nowhere else be collected, even though this singleton
   * lives for the whole run. Each value is a weak reference to the one extra check box item added to
   * that menu for an unlisted value.
   */
  private Map menuItems = new WeakHashMap();

  private JMenuCallback()
  {
  }

  public static JMenuCallback getInstance()
  {
    return INSTANCE;
  }

  /**
   * Finds the combo item whose label matches the text of the menu item that
   * fired the event and returns its value.
   *
   * @param e The event for the menu item, not null.
   * @param handler The ActionHandler, not null.
   * @param iValue Receives the value as an integer if it can be parsed.
   *
   * @return The value of the matching combo item, or null if there is none.
   */
  public String getSelectedValue(final ActionEvent e, final ActionHandler handler, final int[] iValue)
  {
    if(e.getSource() != null && e.getSource() instanceof AbstractButton)
    {
      final List comboItems =
        handler.loadComboItems(handler.getResolvedAction(e.getActionCommand()));

      final String text = ((AbstractButton)e.getSource()).getText();

      for(Iterator it = comboItems.iterator(); it.hasNext();)
      {
        String [] comboItem = (String[])it.next();

        // Each combo item is {value, label}. The label is matched against the button text ignoring
        // case, and only the first match counts.
        if (comboItem[1].equalsIgnoreCase(text))
        {
          try
          {
            // iValue needs at least one slot. A value that isn't numeric leaves iValue[0]
            // untouched, but the string is still returned.
            iValue[0] = Integer.parseInt(comboItem[0]);
          }
          catch (NumberFormatException ex)
          {
            LOG.trace("Could not parse value: " + comboItem[0], ex);
          }
          return comboItem[0];
        }
      }

      // didn't find a match
      LOG.debug("Return null");
    }

    return null;
  }

  public void updateMenu(
    Object value, int index,
    ActionHandler handler, Object object, Hashtable action)
  {
    if (object != null)
    {
      JMenu menu = (JMenu)object;

      //deselect everything to start, this means we may end up w/ nothing selected...
      for (int i = 0; i < menu.getItemCount(); i++)
      {
        if (menu.getItem(i) != null)
        {
          menu.getItem(i).setSelected(false);
        }
      }

      // remove the old custom menu item.
      if (menuItems.containsKey(menu))
      {
        // The previous custom item is removed before matching, so it can never count as a match
        // and a menu holds at most one custom item.
        JMenuItem oldItem = (JMenuItem)((WeakReference)menuItems.get(menu)).get();
        if (oldItem != null)
        {
          menu.remove(oldItem);
        }
        menuItems.remove(menu);
      }

      boolean foundMatch = selectMatchingItems(value, handler, menu, action);
      if(!foundMatch)
      {
        // Fall back to the index as a value, e.g. index 2 matches the combo value "2".
        foundMatch = selectMatchingItems(String.valueOf(index), handler, menu, action);
      }

      // if we didn't select anything then create a new menu item which shows the
      // current value and select that.
      if (!foundMatch)
      {
        // A null value gives an item labelled "null", because String.valueOf(Object) returns that
        // for null.
        JCheckBoxMenuItem item = new JCheckBoxMenuItem(String.valueOf(value));
        item.setSelected(true);
        menu.add(item);
        menuItems.put(menu, new WeakReference(item));
      }
    }
  }

  private boolean selectMatchingItems(Object value, ActionHandler handler, JMenu menu, Hashtable action)
  {
    boolean atLeastOneSelection = false;
    if(value != null)
    {
      List comboItems = handler.loadComboItems(action);
      for (Iterator it = comboItems.iterator(); it.hasNext();)
      {
        String[] labelAndValue = (String[])it.next();

        // Values compare ignoring case, but labels compare exactly below. If several entries share
        // the value, each pass resets the whole menu, so the last entry's label decides what stays
        // selected.
        if (labelAndValue[0].toString().equalsIgnoreCase(value.toString()))
        {
          // select the menu items whose text is the label of this value and
          // deselect all the others.
          for (int i = 0; i < menu.getItemCount(); i++)
          {
            JMenuItem item = menu.getItem(i);
            if (item == null)
            {
              continue;
            }
            if (item.getText().equals(labelAndValue[1]))
            {
              item.setSelected(true);
              atLeastOneSelection = true;
            }
            else
            {
              item.setSelected(false);
            }
          }
        }
      }
    }

    return atLeastOneSelection;
  }

  /**
   * Does nothing as the state of sub-menu items is managed directly.  All we do
   * here is the enable/disable the menu so the sub-items are not listened to.
   * 
   * @param enable True to enable, false otherwise.
   * @param object The menu, not null.
   * @param resolvedAction The resolved action
   * @param actionHandler The ActionHandler
   */
  public void setEnabled2(
    boolean enable, Object object, Hashtable resolvedAction, ActionHandler actionHandler)
  {
    JMenu menu = (JMenu)object;
    // Only the parent menu is toggled; disabling it leaves its items unreachable without changing
    // their own state.
    menu.setEnabled(enable);
  }

  public Hashtable getAttributesForEvent(
    ActionEvent e, ActionHandler handler)
  {
    if(e.getSource() != null && e.getSource() instanceof AbstractButton)
    {
      final List comboItems =
        handler.loadComboItems(handler.getResolvedAction(e.getActionCommand()));

      final String text = ((AbstractButton)e.getSource()).getText();

      for(Iterator it = comboItems.iterator(); it.hasNext();)
      {
        String [] comboItem = (String[])it.next();

        if (comboItem[1].equalsIgnoreCase(text))
        {
          // The action named by the item's value takes precedence, and the event's command action
          // is the fallback.
          Hashtable options = handler.getAction(comboItem[0]);
          if(options == null)
          {
            options = handler.getAction(e.getActionCommand());
          }

          return options;
        }
      }

      // didn't find a match
      LOG.debug("Return null");
    }

    return null;
  }
}
