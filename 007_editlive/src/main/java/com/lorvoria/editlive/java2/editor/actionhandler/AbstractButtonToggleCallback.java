/*
 * A single shared instance drives Swing buttons and menu items as toggles that the action handler
 * calls into. select and deselect push editor state onto the component, while handleAction reads
 * the component state after a click and returns the action's value. Buttons that share a group and
 * the same parent container act as one exclusive set. Each label update sends the configured text
 * to setText for JMenuItem components and to the tooltip for all other buttons.
 */
package com.lorvoria.editlive.java2.editor.actionhandler;

import com.lorvoria.editlive.common.EditorEvent;

import java.awt.event.ActionEvent;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

/**
 * Implements default behaviour for the AbstractButton object.
 */
public class AbstractButtonToggleCallback implements ToggleCallback
{
  // commons logging
  private static final Log LOG
    = LogFactory.getLog("com.lorvoria.editlive.java2.editor.xml.actionhandler.AbstractButtonToggleCallback");

  /**
   * Created eagerly and never replaced, so every caller shares this stateless instance.
   */
  private static final AbstractButtonToggleCallback INSTANCE = new AbstractButtonToggleCallback(); 

  private AbstractButtonToggleCallback()
  {
  }

  public static AbstractButtonToggleCallback getInstance()
  {
    return INSTANCE;
  }

  /**
   * A null component is ignored; any other component must be an AbstractButton or the cast throws.
   */
  public void select(EditorEvent event, Hashtable options, Object customComponent, ActionHandler ah)
  {
    if (customComponent != null)
    {
      final AbstractButton button = (AbstractButton)customComponent;
      final Object group = options.get("group");

      if (group != null)
      {
        // turn off all other buttons in the same group
        List groupMembers = ah.getGroupMembers(group);

        for (Iterator it2 = groupMembers.iterator(); it2.hasNext();)
        {
          AbstractButton grouper2 = (AbstractButton)it2.next();

          // Only group members in the same parent container are cleared. The button itself may be
          // among them, which is why it is selected after the loop.
          if (grouper2.getParent() == button.getParent())
          {
            grouper2.setSelected(false);
          }
        }
      }

      // turn on this button
      button.setSelected(true);

      // menu items show the text, other buttons use it as their tooltip
      if (button instanceof JMenuItem)
      {
        button.setText((String)options.get("text"));
      }
      else
      {
        button.setToolTipText((String)options.get("text"));        
      }
    }
  }

  public void deselect(EditorEvent event, Hashtable options, Object customComponent, ActionHandler ah)
  {
    if (customComponent != null)
    {
      final AbstractButton button = (AbstractButton)customComponent;
      // then turn off this button
      button.setSelected(false);

      // Without offText, the label stays as select last set it.
      if (options.get("offText") != null)
      {   
        if (button instanceof JMenuItem)
        {
          button.setText((String)options.get("offText"));
        }
        else
        {
          button.setToolTipText((String)options.get("offText"));
        }
      }
    }
  }

  public Object handleAction(ActionEvent e, ActionHandler handler, int[] iValue)
  {
    final Hashtable options = handler.getResolvedAction(e.getActionCommand());
    Object value = options.get("value");
  
    final Object source = e.getSource();
    
    if(source instanceof AbstractButton)
    {
      AbstractButton button = ((AbstractButton)source);
      
      // The special value eljSelected is replaced by the button's state at event time, so the
      // caller gets "true" or "false" instead of a fixed value.
      if ((value != null) && (value.equals("eljSelected")))
      {
        value = String.valueOf(button.isSelected());
        
        try
        {
          iValue[0] = Integer.parseInt(value.toString());
        }
        catch (NumberFormatException ex)
        {
          LOG.trace("Could not parse value: " + value, ex);
        }
      }
  
      // if we're turning the button off
      if (!button.isSelected() && (options.get("offText") != null))
      {
        if (button instanceof JMenuItem)
        {
          button.setText((String)options.get("offText"));
        }
        else
        {
          button.setToolTipText((String)options.get("offText"));
        }
      }
      else  // reset the text of the button
      {
        // Reached when the button is selected, or when it is off but has no offText, so the normal
        // text is restored in both cases.
        if (button instanceof JMenuItem)
        {
          button.setText((String)options.get("text"));
        }
        else
        {
          button.setToolTipText((String)options.get("text"));         
        }
      }
    }
    
    return value;
  }

  /**
   * Sets the enabled state of the toggle button only.
   */
  public void setEnabled2(boolean enable, Object customComponent, Hashtable options, ActionHandler ah)
  {
    // Only the enabled state changes; options and handler are not used here.
    if (customComponent != null)
    {
      ((AbstractButton)customComponent).setEnabled(enable);
    }
  }
}
