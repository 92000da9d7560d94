package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.UIUtils;
import com.lorvoria.editlive.java2.TwoToneBorder;
import com.lorvoria.editlive.java2.UrlUtils;
import com.lorvoria.editlive.java2.config.EditLiveConfig;
import com.lorvoria.editlive.java2.editor.actionhandler.AbstractButtonToggleCallback;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.actionhandler.JMenuCallback;
import com.lorvoria.editlive.java2.editor.actionhandler.MenuCallback;
import com.lorvoria.editlive.java2.editor.color.ColorPopupMenu;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import org.config.node.ConfigNode;

/**
 * This class is responsible for creating and populating the toolbars.
 */
public class EditorToolbar extends JPanel implements MouseListener,
  FocusListener, MenuCallback
{
  /**
   * Fixed size used as the minimum, maximum and preferred size of every button-type item.
   */
  static private final Dimension buttonSize = new Dimension(22, 22);
  
  /**
   * Size of the etched separator; addSeparator adds a 2-pixel gap on each side of it.
   */
  static private final Dimension separatorSize = new Dimension(2, 23);
  
  private static final Log LOG = LogFactory
      .getLog("com.lorvoria.editlive.java2.editor.EToolbar");
  
  /**
   * Reference to the command handler that is used to trigger the toolbar
   * events
   */
  private EditorCommandHandler commandHandler;
  
  /**
   * This variable stores the node that contains the configuration information.
   */
  private ActionHandler toolbarConfig;
  
  /**
   * Maps the names of custom combo box entries to their registered action keys.
   */
  private Map customValues = new HashMap();
  
  /**
   * avoid cascading separators: while a separator is pending, further
   * separators are skipped until an actual item is added.
   */
  private boolean separatorPending = false;
  
  /**
   * if this is set to true, toolbar creation is handed to the resource
   * manager's task queue instead of being done right away.
   */
  private boolean deferredLoad = true;
  
  /**
   * Creates a toolbar panel for the given
   * {@link com.lorvoria.editlive.common.EditorCommandHandler command handler}
   * and {@link ActionHandler configuration information}.
   * 
   * @param _handler The handler for generating events for this toolbar
   * @param config The configuration information
   * @param isDeferred True if the toolbar creation should be delayed
   */
  public EditorToolbar(EditorCommandHandler _handler, ActionHandler config,
    boolean isDeferred)
  {
    commandHandler = _handler;
    toolbarConfig = config;
    deferredLoad = isDeferred;
    // one toolbar per row
    setLayout(new GridLayout(0, 1));
    setBorder(null);
    // take off margins
    Insets ins = getInsets();
    ins.top = 0;
    ins.bottom = 0;
    ins.left = 0;
    ins.right = 0;
    
    // Deferred loading runs the loader from the task queue. Otherwise it runs here, before the
    // constructor returns, and still posts its component changes to the event thread when not
    // already on it.
    if (deferredLoad) {
      _handler.getResourceManager().getTaskQueue().enqueue(new ToolbarLoader());
    } else {
      new ToolbarLoader().run();
    }
  }
  
  /**
   * the toolbar configuration file has "groups". Their items are added
   * to the same toolbar one by one.
   * 
   * @param item The item being checked for visibility
   * @param ret The toolbar to be modified if visible
   * @return whether the toolbar was modified
   */
  protected boolean addGroup(Hashtable item, JToolBar ret)
  {
    // A group counts as shown when at least one of its items, separators included, was added.
    boolean visible = false;
    Iterator iter = toolbarConfig.getGroupItems((String) item.get("name"));
    while (iter.hasNext()) {
      Hashtable subItem = (Hashtable) iter.next();
      // addItem comes first so every item is added; with the operands swapped, short-circuiting
      // would skip the rest once one item was visible.
      visible = addItem(subItem, ret) || visible;
    }
    return visible;
  }
  
  /**
   * add each item to the toolbar. if its a group, recursively call addGroup.
   * Otherwise add the item according to whatever type we find.
   * 
   * @param item The item being checked for visibility
   * @param ret The toolbar to be modified if visible
   * @return whether the toolbar was modified
   */
  protected boolean addItem(Hashtable item,
    final JToolBar ret)
  {
    // find out how to display the item
    if ("toolbarSeparator".equalsIgnoreCase((String) item
      .get("XMLID")))
    {
      // Consecutive separators collapse into one, and a separator that starts a toolbar is dropped
      // because the loader sets the flag then. The separator is posted to the event thread, so it
      // stays in order with the items posted after it.
      if (!separatorPending) {
        separatorPending = true;
        SwingUtilities.invokeLater(new Runnable() {
          public void run()
          {
            addSeparator(ret);
          }
        });
        return true;
      }
      return false;
    }
    if ("toolbarButtonGroup".equalsIgnoreCase((String) item
      .get("XMLID")))
    {
      return addGroup(item, ret);
    }
    // An item is shown only if it has text, is a list, or gets an icon. Otherwise nothing is added
    // and false is returned.
    final boolean[] isVisible = new boolean[1];
    final Hashtable action = toolbarConfig.resolveAction(item);
    if (action == null) {
      return false;
    }
    String actionName = (String) action.get("name");
    // Example: "Bold" becomes "tlbBold", while "TLBBold" stays as it is because the check ignores
    // case.
    if (actionName != null
      && !actionName.toLowerCase().startsWith("tlb"))
    {
      // toolbar action names carry the "tlb" prefix
      action.put("name", "tlb" + actionName);
    }
    // The returned key is used below as action command, binding key and popup key.
    String actionKey = toolbarConfig.register(action);
    boolean listenerFound = false;
    
    // The text is used only as tooltip, not as a label.
    String displayText = (String) action.get("text");
    if (displayText != null) {
      isVisible[0] = true;
    }
    final JComponent userCmp;
    
    if ("true"
      .equalsIgnoreCase((String) action.get("isToggle")))
    {
      // This subclass paints its border exactly while it is selected.
      SelectedBorderToggleButton toggleBtn = new SelectedBorderToggleButton(this);
      if ("true".equalsIgnoreCase((String) action
        .get("selected")))
      {
        toggleBtn.setSelected(true);
        toggleBtn.setBorderPainted(true);
      } else if (action.get("offText") != null) {
        // unselected toggle buttons use the off text as tooltip
        displayText = (String) action.get("offText");
      }
      userCmp = toggleBtn;
    } else if ("true"
      .equalsIgnoreCase((String) action.get("islist")))
    {
      // Lists are always shown, with or without text or icon.
      isVisible[0] = true;
      final List comboItems = toolbarConfig
        .loadComboItems(action);
      
      if (!"true"
        .equalsIgnoreCase((String) action.get("iscolor")))
      {
        final JComboBox combo = new JComboBox();
        action.put("callback", this);
        Iterator iter = comboItems.iterator();
        while (iter.hasNext()) {
          Object[] textValPair = (Object[]) iter.next();
          // The combo lists element 1 of each pair. getSelectedValue maps the selected index back
          // to element 0, so the combo order must match loadComboItems.
          combo.addItem(textValPair[1]);
        }
        UIUtils.setComboPrefSize(combo);
        combo.addActionListener(toolbarConfig);
        combo.setActionCommand(actionKey);
        userCmp = combo;
      } else {
        final JButton pushColorButton = new JButton();
        final ColorPopupMenu colorPopup = new ColorPopupMenu(
          toolbarConfig, comboItems, actionKey);
        pushColorButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e)
          {
            colorPopup.show(pushColorButton, 0, pushColorButton
              .getHeight());
          }
        });
        // The popup is stored under this toolbar as key; updateMenu reads it back from the button
        // to pass it to JMenuCallback.
        pushColorButton.putClientProperty(
          EditorToolbar.this, colorPopup);
        action.put("callback", this);
        listenerFound = true; // the popup handles the action
        userCmp = pushColorButton;
      }
    } else if ("true"
      .equalsIgnoreCase((String) action.get("isSubMenu")))
    {
      RefreshingComboBox combo = new RefreshingComboBox(
        toolbarConfig, actionKey);
      UIUtils.setComboPrefSize(combo);
      // The custom renderer is set only on Java 1.4 or later (minor version 4 or above, or major
      // version above 1).
      if (EditorCommandHandler.minorJavaVersion >= 4
        || EditorCommandHandler.majorJavaVersion > 1)
      {
        combo.setRenderer(new ComboItemRenderer());
      }
      combo.addActionListener(toolbarConfig);
      combo.setActionCommand(actionKey);
      action.put("callback", this);
      UIUtils.setPrefSize(combo, null, new Dimension(100, 1), true, false);
      userCmp = combo;
    } else {
      userCmp = new JButton();
    }
    
    userCmp.setToolTipText(displayText);
    // a missing or invalid value means enabled
    userCmp.setEnabled(!("false".equalsIgnoreCase((String) action
      .get("enabled"))));
    if (userCmp instanceof AbstractButton) {
      // Lists have already set this toolbar as callback. Plain and toggle buttons fall back to the
      // shared toggle callback.
      if (action.get("callback") == null) {
        action.put("callback",
          AbstractButtonToggleCallback.getInstance());
      }
      AbstractButton button = (AbstractButton) userCmp;
      String imageName = (String) action.get("imageURL");
      if (imageName != null) {
        // Any colon counts as a protocol. A name like "images/bold.gif" is resolved against the
        // page URL; a name with a scheme is used as given.
        int colon = imageName.indexOf(":");
        // if no protocol, the image is resolved against the page URL
        if (colon < 0) {
          imageName = UrlUtils.resolve(commandHandler
            .getPageUrl().toExternalForm(), imageName);
        }
      }
      if (imageName != null) {
        // A malformed image URL is logged, and the button then shows only if it has text.
        try {
          URL imageURL = new URL(imageName);
          button.setIcon(new ImageIcon(imageURL));
          isVisible[0] = true;
        } catch (Exception err) {
          LOG.error(
            "Failed to retrieve toolbar button image: " + imageName,
            err);
        }
      }
      button.setActionCommand(actionKey);
      
      // no margins on Solaris
      if (System.getProperty("os.name").toLowerCase().startsWith(
        "sunos"))
      {
        button.setMargin(new Insets(0, 0, 0, 0));
      }
      
      // At first only selected buttons show a border; the hover and focus handlers change it
      // later.
      button.setBorderPainted(button.isSelected());
      // The colour button opens its popup instead, so it does not also fire the action handler.
      if (!listenerFound) {
        button.addActionListener(toolbarConfig);
      }
      userCmp.setMinimumSize(buttonSize);
      userCmp.setMaximumSize(buttonSize);
      userCmp.setPreferredSize(buttonSize);
      // the border state is toggled by the mouse and focus listeners below
      userCmp.addMouseListener(this);
      userCmp.addFocusListener(this);
    }
    // The component is bound now but added later on the event thread, after any separator posted
    // before it, which keeps the configured order. Clearing the flag allows the next separator.
    if (isVisible[0]) {
      Runnable addRun = new Runnable() {
        public void run()
        {
          ret.add(userCmp);
        }
      };
      toolbarConfig.bindValue(actionKey, userCmp);
      SwingUtilities.invokeLater(addRun);
      separatorPending = false;
    }
    return isVisible[0];
  }
  
  /**
   * Adds a 2-pixel gap, the etched separator, then another 2-pixel gap.
   */
  protected void addSeparator(final JToolBar ret)
  {
    ret.addSeparator(new Dimension(2, 0));
    JToolBar.Separator tbSeparator = new JToolBar.Separator(
      separatorSize);
    tbSeparator.setBorder(BorderFactory.createEtchedBorder());
    ret.add(tbSeparator);
    ret.addSeparator(new Dimension(2, 0));
  }
  
  /**
   * Only buttons register this listener, so the cast holds.
   */
  public void focusGained(FocusEvent e)
  {
    ((AbstractButton) e.getSource()).setBorderPainted(true);
  }
  
  public void focusLost(FocusEvent e)
  {
    AbstractButton btn = (AbstractButton) e.getSource();
    if (!btn.isSelected()) {
      btn.setBorderPainted(false);
    }
  }
  
  public void mouseClicked(MouseEvent e)
  {
    // Noop Provided for completeness.
  }
  
  /**
   * Selected toggles already show a border, so hovering adds one only to unselected, enabled
   * toggles.
   */
  public void mouseEntered(MouseEvent e)
  {
    if (e.getComponent() instanceof JButton) {
      JButton button = (JButton) e.getComponent();
      if (button.isEnabled()) {
        button.setBorderPainted(true);
      }
    } else if (e.getComponent() instanceof JToggleButton) {
      JToggleButton button = (JToggleButton) e.getComponent();
      if (!button.isSelected() && button.isEnabled()) {
        button.setBorderPainted(true);
      }
    }
  }
  
  /**
   * Plain buttons always lose the border on exit; a selected toggle keeps it.
   */
  public void mouseExited(MouseEvent e)
  {
    if (e.getComponent() instanceof JButton) {
      JButton button = (JButton) e.getComponent();
      button.setBorderPainted(false);
    } else if (e.getComponent() instanceof JToggleButton) {
      JToggleButton button = (JToggleButton) e.getComponent();
      if (!button.isSelected() && button.isEnabled()
        && !button.isSelected())
      {
        button.setBorderPainted(false);
      }
    }
  }
  
  public void mousePressed(MouseEvent e)
  {
    // Noop Provided for completeness.
  }
  
  public void mouseReleased(MouseEvent e)
  {
    // Noop Provided for completeness.
  }
  
  /**
   * For list combos, element 0 of the selected pair is returned and also stored in
   * defselectedIndex[0] when it parses as an integer; otherwise that slot is left unchanged.
   * Returns null when the selected index is past the loaded items.
   */
  public String getSelectedValue(ActionEvent evt,
    ActionHandler config, int[] defselectedIndex)
  {
    if (evt.getSource() instanceof JComboBox) {
      JComboBox comboBox = (JComboBox) evt.getSource();
      Hashtable action = config.getResolvedAction(evt
        .getActionCommand());
      if (action.get("isSubMenu") != null) {
        List comboItems = config
          .loadToolbarItems((String) action.get("actionkey"));
        if (comboBox.getSelectedIndex() < comboItems.size()) {
          return (String) ((Hashtable) comboItems
            .get(comboBox.getSelectedIndex())).get("value");
        }
      } else {
        List comboItems = config.loadComboItems(action);
        if (comboBox.getSelectedIndex() < comboItems.size()) {
          String[] textValPair = (String[]) comboItems.get(comboBox
            .getSelectedIndex());
          try {
            defselectedIndex[0] = Integer
              .parseInt(textValPair[0]);
          } catch (NumberFormatException nfe) {
            LOG.trace(
              "Could not parse value: " + textValPair[0],
              nfe);
          }
          return textValPair[0];
        }
      }
    } else {
      //toolbar buttons are buttons:
      return JMenuCallback.getInstance().getSelectedValue(
        evt, config, defselectedIndex);
    }
    return null;
  }
  
  public void updateMenu(Object component, int val,
    ActionHandler config, Object userComponent, Hashtable action)
  {
    
    // Tries component first, then val as text. If neither matches, component is added as an extra
    // entry and selected. That entry is removed on the next update, so each combo holds at most
    // one. The listener is detached meanwhile so the selection fires no action back to config.
    boolean notFound = false;
    if (userComponent != null
      && userComponent instanceof JComboBox)
    {
      JComboBox combo = (JComboBox) userComponent;
      combo.removeActionListener(config);
      if (selectedValues.containsKey(combo)) {
        combo.removeItem(selectedValues.get(combo));
        selectedValues.remove(combo);
      }
      notFound = !selectMatchingValue(component, config, action,
        combo);
      if (notFound) {
        final String alternateValue = String.valueOf(val);
        notFound = !selectMatchingValue(alternateValue, config,
          action, combo);
      }
      if (notFound) {
        // show the unmatched value as an extra item
        combo.addItem(component);
        combo.setSelectedItem(component);
        selectedValues.put(combo, component);
      }
      combo.addActionListener(config);
    } else if (userComponent != null
      && userComponent instanceof JButton)
    {
      Object popup = ((JButton) userComponent)
        .getClientProperty(this);
      // call down to JMenu
      JMenuCallback.getInstance().updateMenu(component, val,
        config, popup, action);
    }
  }
  
  /**
   * Maps each combo to the extra entry updateMenu added for an unmatched value.
   */
  private Map selectedValues = new HashMap();
  
  private boolean selectMatchingValue(Object component,
    ActionHandler config, Hashtable action, JComboBox combo)
  {
    if (component != null) {
      // For submenu combos, component must be a String; the match ignores case.
      if (action.get("isSubMenu") != null) {
        Iterator toolbarIter = config.loadToolbarItems(
          (String) action.get("actionkey")).iterator();
        while (toolbarIter.hasNext()) {
          Hashtable toolbarItem = (Hashtable) toolbarIter
            .next();
          if (((String) component).equalsIgnoreCase((String) toolbarItem
            .get("value")))
          {
            combo.setSelectedItem(toolbarItem
              .get("text"));
            return true;
          }
        }
      } else {
        Iterator valuesIter = config.loadComboItems(action)
          .iterator();
        while (valuesIter.hasNext()) {
          String[] valueItem = (String[]) valuesIter.next();
          if (valueItem[0].toString().equalsIgnoreCase(
            component.toString()))
          {
            combo.setSelectedItem(valueItem[1]);
            return true;
          }
        }
      }
    }
    return false;
  }
  
  /**
   * Only combos and JButtons change state. A JToggleButton is not a JButton, so toggle buttons are
   * left as they are.
   */
  public void setEnabled2(boolean enableValue,
    Object userComponent, Hashtable action, ActionHandler config)
  {
    if (userComponent != null) {
      if (userComponent instanceof JComboBox) {
        ((JComboBox) userComponent).setEnabled(enableValue);
      } else if (userComponent instanceof JButton) {
        ((JButton) userComponent).setEnabled(enableValue);
      }
    }
  }
  
  /**
   * A custom combo entry resolves to its own registered action. If there is none, or the lookup
   * fails, the combo's action is used. Returns null when the selected index is past the loaded
   * items.
   */
  public Hashtable getAttributesForEvent(ActionEvent evt,
    ActionHandler config)
  {
    Hashtable action = null;
    if (evt.getSource() instanceof JComboBox) {
      JComboBox comboBox = (JComboBox) evt.getSource();
      List comboItems = config
        .loadComboItems(config
        .getResolvedAction(evt.getActionCommand()));
      if (comboBox.getSelectedIndex() < comboItems.size()) {
        String[] textValPair = (String[]) comboItems.get(comboBox
          .getSelectedIndex());
        // custom entries have their own registered action
        String actionKey = (String) customValues
          .get(textValPair[0]);
        if (actionKey != null) {
          action = config.getAction(actionKey);
        }
        if (action == null) {
          action = config.getAction(evt.getActionCommand());
        }
      }
    } else {
      action = JMenuCallback.getInstance().getAttributesForEvent(
        evt, config);
    }
    return action;
  }
  
  /**
   * Inner class used to do the creation of this toolbar (possibly on a
   * separate thread)
   */
  protected class ToolbarLoader implements Runnable
  {
    public void run()
    {
      // add each of the toolbars to the component
      EditLiveConfig config = commandHandler.getConfig();
      Vector toolbars = config.getVector(
        "toolbars");
      // Each toolbar is added to the panel before its items are posted, so it is in place when
      // they arrive on the event thread.
      for (int toolbarIdx = 0; toolbarIdx < toolbars.size(); toolbarIdx++) {
        Hashtable prop = (Hashtable) toolbars.get(toolbarIdx);
        final JToolBar ret = new JToolBar((String) prop.get("name"));
        ret.setFloatable(false);
        ret.setBorder(new TwoToneBorder());
        
        final Runnable runnable = new Runnable() {
          public void run()
          {
            EditorToolbar.this.add(ret);
          }
        };
        if (SwingUtilities.isEventDispatchThread()) {
          runnable.run();
        } else {
          SwingUtilities.invokeLater(runnable);
        }
        
        // add the items to the toolbar
        populateToolbar(prop, config, ret);
      }
    }
    
    private void populateToolbar(Hashtable prop, EditLiveConfig config, JToolBar ret)
    {
      // Format and command toolbars are read from "toolbars.<XMLID>" with their name blanked.
      // Others are read from "toolbars.toolbar" by name.
      String toolbarBaseXMLName = new String("toolbars.toolbar");
      // the format and command toolbars are looked up by their XMLID
      if ((((String) prop.get("XMLID"))
        .equalsIgnoreCase("formatToolbar"))
        || (((String) prop.get("XMLID"))
        .equalsIgnoreCase("commandToolbar")))
      {
        prop.put("name", "");
        toolbarBaseXMLName = new String("toolbars."
          + (String) prop.get("XMLID"));
      }
      
      Vector toolBarItems = config.getVectorByName(
        toolbarBaseXMLName, (String) prop.get("name"));
      
      // Combo paths become base + name, e.g. "toolbars.extra.toolbarComboBox" for a toolbar named
      // "extra", or "toolbars.formatToolbar.toolbarComboBox".
      if (toolbarBaseXMLName.equals("toolbars.toolbar")) {
        toolbarBaseXMLName = new String("toolbars.");
      }
      boolean showAnyItems = false;
      EditorToolbar.this.separatorPending = true; // Ignore leading sep
      for (int itemIdx = 0; itemIdx < toolBarItems.size(); itemIdx++) {
        // add the subItems to the toolbar
        Hashtable item = (Hashtable) toolBarItems.get(itemIdx);
        String currentToolbarName = (String) item.get("name");
        // attach the configuration node of named items
        if (currentToolbarName != null) {
          ConfigNode node = EditorToolbar.this.commandHandler.getConfig().getElementByName(
            toolbarBaseXMLName + prop.get("name") + ".toolbarComboBox", currentToolbarName);
          if (node != null)
            item.put("node", node);
        }
        if ("customToolbarComboBox".equalsIgnoreCase((String) item
          .get("XMLID")))
        {
          // A custom combo is built as a list.
          item.put("islist", "true");
          Vector customListtb = EditorToolbar.this.commandHandler.getConfig()
          .getVectorByName(
            toolbarBaseXMLName + prop.get("name") + ".customToolbarComboBox",
            currentToolbarName);
          // register each custom entry and remember its action key
          for (int customListTbIdx = 0; customListTbIdx < customListtb.size(); customListTbIdx++) {
            Hashtable customTB = (Hashtable) customListtb.get(customListTbIdx);
            String key = EditorToolbar.this.toolbarConfig.register(customTB);
            // getAttributesForEvent looks up this key by the selected entry's value; a repeated
            // name overwrites the earlier key.
            EditorToolbar.this.customValues.put(customTB.get("name"), key);
          }
          ConfigNode node = EditorToolbar.this.commandHandler.getConfig().getElementByName(
            toolbarBaseXMLName + prop.get("name") + ".customToolbarComboBox", currentToolbarName);
          if (node != null)
            item.put("node", node);
        }
        
        if (addItem(item, ret)) {
          showAnyItems = true;
        }
      }
      // remove toolbars that ended up empty
      if (!showAnyItems) {
        final Runnable runnable = new Runnable() {
          public void run()
          {
            EditorToolbar.this.remove(ret);
          }
        };
        if (SwingUtilities.isEventDispatchThread()) {
          runnable.run();
        } else {
          SwingUtilities.invokeLater(runnable);
        }
      }
    }
    
  }
  
  static class SelectedBorderToggleButton extends JToggleButton {
    private final EditorToolbar toolbar;
    
    SelectedBorderToggleButton(EditorToolbar toolbar) {
      super();
      this.toolbar = toolbar;
    }
    
    /**
     * Overridden so a selection set in code, as addItem does, also updates the border.
     */
    public void setSelected(boolean isSelected) {
      super.setSelected(isSelected);
      // the border is painted exactly while the button is selected
      setBorderPainted(isSelected);
    }
  }
  
}
