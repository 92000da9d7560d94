/*
 * Builds the editor's toolbars from the configuration's toolbars list and keeps their controls in
 * step with editor state. A PopulateToolbarRunner runs either on a pooled worker or inline,
 * depending on the constructor flag. It creates one non-floatable JToolBar per configured toolbar,
 * stacks it in this panel's single-column grid, and feeds each entry through addItem. addItem
 * expands groups, collapses repeated separators and builds a button, toggle, combo box, colour
 * popup or table popup, then queues toolbar, separator and button adds on the event dispatch
 * thread. Built controls are registered with the ActionHandler under their action key, and for
 * list-style items this panel is the callback the handler uses through getEventValue,
 * getEventDefinition, setValue and setEnabled.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.common.b.WorkerThread;
import com.lorvoria.editlive.java2.URLUtils;
import com.lorvoria.editlive.java2.editor.actionhandler.AbstractButtonToggleCallback;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.actionhandler.JMenuCallback;
import com.lorvoria.editlive.java2.editor.actionhandler.ListCallback;
import com.lorvoria.editlive.java2.editor.color.ColorPopupMenu;
import com.lorvoria.editlive.java2.editor.table.TablePopupMenu;
import com.lorvoria.editlive.java2.editor.ui.toolbar.FaceComboBoxRenderer;
import com.lorvoria.editlive.java2.editor.ui.toolbar.WrappingLayout;
import com.lorvoria.editlive.java2.xml.XMLConfig;
import com.lorvoria.editlive.util.UIUtils;
import com.sun.java.swing.plaf.motif.MotifComboBoxUI;
import com.sun.java.swing.plaf.windows.WindowsComboBoxUI;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalComboBoxUI;

import org.w3c.dom.Node;

/**
 * Class used to manage interraction with EditLives default
 * tool bar and menu.<br />
 *
 */
public class EToolBar extends JPanel implements MouseListener, FocusListener, ListCallback {

    /** Default component size constant */
    private static final Dimension BUTTON_DIMENSION = new Dimension(22, 22);
    /** Default component size constant */
    private static final Dimension SEPARATOR_DIMENSION = new Dimension(2, 23);

    /** The log target */
    private static final Log log = LogFactory.getLog("com.lorvoria.editlive.java2.editor.EToolbar");

    /** The associated command handler */
    private EditorCommandHandler _edCommand;

    /** The associated action handler */
    private ActionHandler _actionHandler;

    /** Custom actions map **/
    private Map _customActionKeys = new HashMap();
    
    /**
     * This attribute is a best guess attempt at not putting
     * more than one separator between buttons
     */
    private boolean lastWasSeparator = false;

    /** Asynchronous loading flag */
    private boolean _asynchronous = true;
    
    /** Index of the value manually added to each combo box **/
    private Map _addedItems = new HashMap();

    /**
     * Constructor for the EToolBar object, requires the command handler and
     * action handler.
     * @param edCommand The EditorCommandHandler that we are associated with
     * @param handler The ActionHandler that contains the definitions for the buttons etc
     */
    public EToolBar(EditorCommandHandler edCommand, ActionHandler handler, boolean asynchronous) {
        super();

        _edCommand = edCommand;
        _actionHandler = handler;
        _asynchronous = asynchronous;
        // One column and any number of rows, so each toolbar added by PopulateToolbarRunner
        // becomes its own full-width row.
        this.setLayout(new GridLayout(0, 1));
        this.setBorder(null);
        // Revalidating on every resize makes Swing lay the toolbars out again for the new size.
        this.addComponentListener(new ComponentListener() {
            public void componentShown(ComponentEvent e) {}
            public void componentResized(ComponentEvent e) {
                EToolBar.this.revalidate();
            }
            public void componentMoved(ComponentEvent e) {}
            public void componentHidden(ComponentEvent e) {}
        });

        Insets inset = this.getInsets();
        inset.top = 0;
        inset.bottom = 0;
        inset.left = 0;
        inset.right = 0;

        // In asynchronous mode the population task is handed to a worker borrowed from the command
        // handler's thread pool, so the constructor can return before the toolbars exist.
        // Otherwise it runs to completion on the calling thread, although the button and separator
        // adds it queues still run later on the event dispatch thread.
        if (_asynchronous) {
            WorkerThread thread = edCommand.getThreadPool().borrowObject();

            thread.setTask(new PopulateToolbarRunner());
        } else {
            new PopulateToolbarRunner().run();
        }
    }

    /**
     * Method called to add a group of items to the toolbar
     * @param def Definition of the group to add
     * @param bar The toolbar to add the buttons to
     * @return Whether any buttons were added
     */
    protected boolean addGroup(Hashtable def, JToolBar bar) {
        // Looks up the group's member definitions by the group's name and runs each through
        // addItem, which recurses again for nested groups.
        boolean addedItem = false;
        Iterator i = _actionHandler.getGroupItems((String) def.get("name"));

        while (i.hasNext()) {
            Hashtable hash = (Hashtable) i.next();
            // addItem sits on the left so it runs for every member; with addedItem first, the ||
            // would skip all remaining members once one had been added.
            addedItem = addItem(hash, bar) || addedItem;
        }

        return addedItem;
    }

    /**
     * This method adds an item to the toolbar based on the passed
     * definition
     * @param def The definition of the item to add
     * @param bar The toolbar to add the item to
     * @return Whether anything was added to the toolbar
     */
    protected boolean addItem(Hashtable def, final JToolBar bar) {
        // A run of separators collapses to one because lastWasSeparator stays true until a real
        // control is added. handleToolbar also sets it true before each toolbar, so leading
        // separators are dropped. Example: [separator, separator, bold] adds only bold.
        if ("toolbarSeparator".equalsIgnoreCase((String) def.get("XMLID"))) {
            if (lastWasSeparator) {
                return false;
            }
            // The add is deferred to the event dispatch thread
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    addSeparator(bar);
                }
            });
            lastWasSeparator = true;
            // A queued separator counts as an addition in the non-empty results of addGroup and
            // handleToolbar.
            return true;
        }
        // Groups recurse into addGroup with the same toolbar and the same separator flag.
        if ("toolbarButtonGroup".equalsIgnoreCase((String) def.get("XMLID"))) {
            return addGroup(def, bar);
        }
        
        // The raw config entry is replaced by the handler's combined definition. A null result
        // means the handler has no such item, and nothing is added or flagged.
        def = _actionHandler.getCombinedDef(def);
        if (def == null) return false; // def does not exist
        // Adjust the button name to make sure they don't clash with menu names
        String name = (String) def.get("name");
        // The prefix check ignores case. Example: name "bold" is stored back as "tlbbold", while
        // "TLBbold" or a null name is left unchanged.
        if (!(name == null || name.toLowerCase().startsWith("tlb"))) {
            name = "tlb" + (String) name;
            def.put("name", name);
        }

        // This key becomes the control's action command, the key given to the colour and style
        // popups, and the registration key passed to registerView.
        String actionKey = _actionHandler.addCustomAction(def);
        JComponent btn;
        boolean allowAdd = false;
        boolean isColor = false;
        String text = (String) def.get("text");

        // Tooltip text alone is enough for the control to be added. List items force it below, and
        // a successfully loaded icon sets it too. A style combo or table button with neither text
        // nor loaded icon is built but never added.
        if (text != null) {
            allowAdd = true;
        }

        if ("true".equalsIgnoreCase((String) def.get("isToggle"))) {
            // The button border is only painted while the toggle is selected
            JToggleButton tog = new JToggleButton() {
                // Tying the border to setSelected means selection changes made later by the
                // handler also show or hide it.
                public void setSelected(boolean selected) {
                    super.setSelected(selected);
                    setBorderPainted(selected);
                }
            };

            // Only an unselected toggle swaps its tooltip for offText, and only when offText is
            // configured.
            if ("true".equalsIgnoreCase((String) def.get("selected"))) {
                tog.setSelected(true);
                tog.setBorderPainted(true);
            } else {
                if (def.get("offText") != null) {
                    text = (String) def.get("offText");
                }
            }
            btn = tog;
        } else if ("true".equalsIgnoreCase((String) def.get("islist"))) {
            // This is a combo box
            JComboBox cmb;
            // Static items are arrays whose index 1 is the display text shown in the combo;
            // getEventValue and setValue read index 0 as the item's value.
            List items = _actionHandler.getStaticItemsIn(def);

            // A colour list becomes a plain button that opens a ColorPopupMenu just below itself.
            // The menu is stored as a client property keyed by this toolbar, so setValue can find
            // it again with getClientProperty(this).
            if ("true".equalsIgnoreCase((String) def.get("iscolor"))) {
                final JButton colorBtn = new JButton();
                final ColorPopupMenu menu = new ColorPopupMenu(_actionHandler, items, actionKey);

                colorBtn.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        menu.show(colorBtn, 0, colorBtn.getHeight());
                    }
                });
                colorBtn.putClientProperty(this, menu);
                // Setting this toolbar as the item's callback is how the handler's value and
                // enabled updates for the item reach setValue and setEnabled here.
                def.put("callback", this);
                btn = colorBtn;
                // isColor stops the handler from being added as this button's action listener
                // further down, so a click only opens the popup.
                isColor = true;
            } else {
                cmb = new JComboBox() {
                    // Skips the inherited action handling while the selected index is -1.
                    public void actionPerformed(ActionEvent e) {
                        // Only fire the action command when an item is selected
                        if (this.getSelectedIndex() != -1) {
                            super.actionPerformed(e);
                        }
                    }
                };

                def.put("callback", this);
                for (Iterator i = items.iterator(); i.hasNext();) {
                    Object[] next = (Object[]) i.next();

                    // Only the display text is put in the combo, so combo indexes line up with the
                    // static item list used in getEventValue.
                    cmb.addItem(next[1]);
                }

                UIUtils.setComboPrefSize(cmb);
                // The handler hears selections and uses the action key to tell which definition
                // fired; setValue detaches this listener while it changes the selection itself.
                cmb.addActionListener(_actionHandler);
                cmb.setActionCommand(actionKey);
                // After prefixing, the face list is named tlbface and gets its own renderer.
                if (def.get("name").toString().equalsIgnoreCase("tlbface")) {
                    cmb.setRenderer(new FaceComboBoxRenderer());
                }
                btn = cmb;
            }
            allowAdd = true;
        } else if ("true".equalsIgnoreCase((String) def.get("isSubMenu"))) {
            // This button has sub menu items
            if ("true".equalsIgnoreCase((String) def.get("istablewizard"))) {
                // The table wizard opens its popup on mouse press rather than on an action event,
                // and only while the button is enabled.
                final JButton tableBtn = new JButton();
                final TablePopupMenu menu = new TablePopupMenu(_actionHandler);

                tableBtn.addMouseListener(new MouseAdapter() {
                    public void mousePressed(MouseEvent e) {
                        if (tableBtn.isEnabled()) {
                            menu.show(tableBtn, 0, tableBtn.getHeight());
                        }
                    }
                });
                tableBtn.addMouseMotionListener(new MouseMotionAdapter() {
                    public void mouseDragged(MouseEvent e) {
                        // Pass drags over to the open table popup
                        if (menu.isVisible()) {
                            // While the popup is open, drags that started on the button are
                            // re-sent to the popup as mouse-moved events, with the point converted
                            // into the popup's coordinates. This lets the popup follow the pointer
                            // while the button still holds the press.
                            Point p = SwingUtilities.convertPoint(tableBtn, e.getPoint(), menu);
                            menu.dispatchEvent(new MouseEvent(menu, MouseEvent.MOUSE_MOVED, e.getWhen(),
                                    e.getModifiers(), p.x, p.y, 0, false));
                        }
                    }
                });
                tableBtn.putClientProperty(this, menu);

                def.put("callback", this);
                btn = tableBtn;
                // Marked like a colour button so the handler is not added as an action listener;
                // the press listener above is this button's only trigger.
                isColor = true;
            } else {
                // Every other submenu item becomes a PopulatingComboBox bound to the handler and
                // action key.
                PopulatingComboBox comboBtn = new PopulatingComboBox(_actionHandler, actionKey);

                // The style renderer and the popup changes below apply only when
                // EditorCommandHandler reports a minor version of at least 4 or a major version
                // above 1.
                if ((EditorCommandHandler.MINOR_VERSION >= 4) || (EditorCommandHandler.MAJOR_VERSION > 1)) {
                    // Setup the style renderer
                    comboBtn.setRenderer(new StyleComboRenderer(comboBtn, _edCommand, _actionHandler, actionKey));
                    
                    // For the Metal, CDE/Motif and Windows looks, the UI is replaced by a subclass
                    // whose popup always shows a horizontal scroll bar, so entries wider than the
                    // popup can be scrolled into view.
                    if (UIManager.getLookAndFeel().getName().equalsIgnoreCase("metal")) {
                        comboBtn.setUI(new MetalComboBoxUI() {
                            protected ComboPopup createPopup() 
                            {
                                BasicComboPopup popup = new BasicComboPopup(comboBox) {
                                    protected void configureScroller() {
                                        this.scroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
                                    }
                                };
                                return popup;
                            }
                        });
                    }
                    if (UIManager.getLookAndFeel().getName().equalsIgnoreCase("cde/motif")) {
                        comboBtn.setUI(new MotifComboBoxUI() {
                            protected ComboPopup createPopup() 
                            {
                                BasicComboPopup popup = new BasicComboPopup(comboBox) {
                                    protected void configureScroller() {
                                        this.scroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
                                    }
                                };
                                return popup;
                            }
                        });
                    }
                    if (UIManager.getLookAndFeel().getName().equalsIgnoreCase("windows")) {
                        comboBtn.setUI(new WindowsComboBoxUI() {
                            protected ComboPopup createPopup() 
                            {
                                BasicComboPopup popup = new BasicComboPopup(comboBox) {
                                    protected void configureScroller() {
                                        this.scroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
                                    }
                                };
                                return popup;
                            }
                        });
                    }
                    // The Aqua check matches any look-and-feel name containing aqua. When the UI's
                    // first accessible child is a JPopupMenu, that popup's layout is replaced with
                    // a GridLayout.
                    if (UIManager.getLookAndFeel().getName().toLowerCase().indexOf("aqua") >= 0) {
                        if ((comboBtn.getUI().getAccessibleChildrenCount(comboBtn) > 0) &&
                            (comboBtn.getUI().getAccessibleChild(comboBtn, 0) instanceof JPopupMenu)) {
                            JPopupMenu popup = (JPopupMenu)comboBtn.getUI().getAccessibleChild(comboBtn, 0);
                            popup.setLayout(new GridLayout());
                        }
                    }
                }
                comboBtn.addActionListener(_actionHandler);
                comboBtn.setActionCommand(actionKey);
                def.put("callback", this);
                UIUtils.setPrefSize(comboBtn, null, new Dimension(100, 1), true, false);
                btn = comboBtn;
            }
        } else {
            btn = new JButton();
        }

        // A null text leaves the control without a tooltip.
        btn.setToolTipText(text);
        // The control is enabled unless the definition says false (case ignored), so a missing
        // value enables it.
        btn.setEnabled(!"false".equalsIgnoreCase((String) def.get("enabled")));
        if (btn instanceof AbstractButton) {
            // Plain buttons and toggles that no branch gave a callback get the shared
            // AbstractButtonToggleCallback.
            if (def.get("callback") == null) {
                def.put("callback", AbstractButtonToggleCallback.getInstance());
            }
            final AbstractButton absBtn = (AbstractButton) btn;
            String icon = (String) def.get("imageURL");

            // Resolve relative image URLs
            if (icon != null && icon.indexOf(":") < 0) {
                icon = URLUtils.combineURL(_edCommand.getPageURL().toExternalForm(), icon);
            }
            if (icon != null) {
                // A URL that cannot be built is logged. The button is then left without an icon,
                // and if it also has no text it is not added.
                try {
                    URL url = new URL(icon);

                    absBtn.setIcon(new ImageIcon(url));
                    allowAdd = true;
                } catch (Exception e) {
                    log.error("Failed to retrieve toolbar button image: " + icon, e);
                }
            }

            absBtn.setActionCommand(actionKey);

            // On SunOS the margin is removed so the icon fits inside the fixed button size set
            // below.
            if (System.getProperty("os.name").toLowerCase().startsWith("sunos")) {
                absBtn.setMargin(new Insets(0, 0, 0, 0));
            }
            // The border starts painted only for a selected control. After that, the mouse and
            // focus listeners below and the toggle's setSelected override switch it.
            absBtn.setBorderPainted(absBtn.isSelected());

            if (!isColor) {
                absBtn.addActionListener(_actionHandler);
            }

            // Buttons get a fixed size
            btn.setMinimumSize(BUTTON_DIMENSION);
            btn.setMaximumSize(BUTTON_DIMENSION);
            btn.setPreferredSize(BUTTON_DIMENSION);

            absBtn.addMouseListener(this);
            absBtn.addFocusListener(this);
        }
        if (allowAdd) {
            // The view is registered at once under the action key, while the add itself is queued.
            // Clearing lastWasSeparator lets the next separator through.
            _actionHandler.registerView(actionKey, btn);
            // The add is deferred to the event dispatch thread
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    bar.add(btn);
                }
            });
            lastWasSeparator = false;
        }

        return allowAdd;
    }

    /**
     * Taken out to aid invokeLater use
     * @param bar the bar to add the separator
     */
    protected void addSeparator(JToolBar bar) {
        // JToolBar.addSeparator appends a separator of the toolbar's default size.
        bar.addSeparator();
    }

    /**
     * addItem registers this listener only on AbstractButton controls, so the cast holds. Gaining
     * focus always shows the border.
     */
    public void focusGained(FocusEvent focusEvent) {
        AbstractButton comp = (AbstractButton) focusEvent.getSource();

        comp.setBorderPainted(true);
    }

    /**
     * Losing focus hides the border unless the button is selected, so a selected toggle keeps it.
     */
    public void focusLost(FocusEvent focusEvent) {
        AbstractButton comp = (AbstractButton) focusEvent.getSource();

        if (!comp.isSelected()) {
            comp.setBorderPainted(false);
        }
    }

    /**
     * Handles the mouse click event
     * @param e The mouse event associated with the click
     */
    public void mouseClicked(MouseEvent e) {}

    /**
     * Handles the mouse entered event
     * @param e The mouse event associated with the click
     */
    public void mouseEntered(MouseEvent e) {
        // Hover shows the border on enabled plain buttons. Toggles show it only when enabled and
        // unselected, because a selected toggle already paints it. JToggleButton is not a JButton
        // subclass, so the two checks never overlap.
        if (e.getComponent() instanceof JButton) {
            JButton jBtn = (JButton) e.getComponent();
            
            if (jBtn.isEnabled()) {
                jBtn.setBorderPainted(true);
            }
        } else if (e.getComponent() instanceof JToggleButton) {
            JToggleButton jTogBtn = (JToggleButton) e.getComponent();
            
            if (!jTogBtn.isSelected() && jTogBtn.isEnabled()) {
                jTogBtn.setBorderPainted(true);
            }
        }
    }

    /**
     * Handles the mouse exited event
     * @param e The mouse event associated with the click
     */
    public void mouseExited(MouseEvent e) {
        // Plain buttons lose the border on exit whatever their state; toggles lose it only when
        // unselected and enabled.
        if (e.getComponent() instanceof JButton) {
            JButton jBtn = (JButton) e.getComponent();
            jBtn.setBorderPainted(false);
        } else if (e.getComponent() instanceof JToggleButton) {
            JToggleButton jTogBtn = (JToggleButton) e.getComponent();

            if (!jTogBtn.isSelected() && jTogBtn.isEnabled()
                    && !jTogBtn.isSelected())
                jTogBtn.setBorderPainted(false);
        }
    }

    /**
     * Handles the mouse pressed event
     * @param e The mouse event associated with the click
     */
    public void mousePressed(MouseEvent e) {}

    /**
     * Handles the mouse released event
     * @param e The mouse event associated with the click
     */
    public void mouseReleased(MouseEvent e) {}

    /*
     * (non-Javadoc)
     *
     * @see com.lorvoria.editlive.java2.editor.actionhandler.ListCallback#getEventValue(java.awt.event.ActionEvent,
     *      com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler, int[])
     */
    public String getEventValue(ActionEvent e, ActionHandler handler, int[] intValue) {
        // Combo sources are answered from the item lists the combo was built from; any other
        // source goes to JMenuCallback.
        String val = null;

        if (e.getSource() instanceof JComboBox) {
            JComboBox cmb = (JComboBox) e.getSource();
            Hashtable def = handler.getCombinedDef(e.getActionCommand());

            // Submenu combos read their entries from getItemsIn by action key and return the
            // selected entry's value field.
            if (def.get("isSubMenu") != null) {
                List items = handler.getItemsIn((String) def.get("actionkey"));

                // A selected index past the item list yields null. For example, when the selection
                // is a value that setValue appended, its index equals the list size.
                if (cmb.getSelectedIndex() < items.size()) {
                    Hashtable itemDef = (Hashtable)items.get(cmb.getSelectedIndex());
                    val = (String) itemDef.get("value");
                }
            } else {
                List items = handler.getStaticItemsIn(def);

                if (cmb.getSelectedIndex() < items.size()) {
                    String[] item = (String[])items.get(cmb.getSelectedIndex());

                    // Numeric values are also written to intValue[0]: "12" sets it to 12, while
                    // "Arial" leaves it unchanged and is only traced. The string value is returned
                    // either way.
                    try {
                        intValue[0] = Integer.parseInt((String)item[0]);
                    } catch (NumberFormatException ex) {
                        log.trace("Could not parse value: " + item[0], ex);
                    }
                    val = item[0];
                }
            }

            return val;
        }
        // Colour and table buttons are not combos, so their events are resolved by JMenuCallback.
        return JMenuCallback.getInstance().getEventValue(e, handler, intValue);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.lorvoria.editlive.java2.editor.actionhandler.ListCallback#setValue(java.lang.Object,
     *      int, com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler,
     *      java.lang.Object, java.util.Hashtable)
     */
    public void setValue(Object value, int iValue, ActionHandler handler, Object view, Hashtable def) {
        boolean found = false;

        if (view != null && view instanceof JComboBox) {
            JComboBox cmb = (JComboBox) view;

            // The handler is detached while the selection is changed programmatically, so these
            // changes don't reach the handler as user actions. It is reattached at the end.
            cmb.removeActionListener(handler);
            // If we added an item last time remove it (but only
            // if it is not present in the choice items)
            if (_addedItems.containsKey(cmb)) {
                // Example: a combo of 5 items had an unmatched value appended at index 5. On the
                // next call its count of 6 exceeds 5, so index 5 is removed before any matching.
                if (cmb.getItemCount() > ((Integer)_addedItems.get(cmb)).intValue()) {
                    cmb.removeItemAt((Integer)_addedItems.get(cmb));
                }
                _addedItems.remove(cmb);
            }
            
            // First try to set via the string value, eg: 23pt
            found = setValue(value, handler, def, cmb);

            // Then try the numeric size value
            if (!found) {
                // If the string fails, iValue is tried as text. For example, an unmatched "10pt"
                // with iValue 2 then tries "2".
                found = setValue(String.valueOf(iValue), handler, def, cmb);
            }
            
            // Last effort is to try and match non standard values
            if (!found) {
                // Keyword sizes map onto the 1 to 7 scale, from xx-small at 1 up to xx-large at 7,
                // with case ignored. A null value falls back to 3, the same as small.
                if (value == null) {
                    found = setValue(String.valueOf(3), handler, def, cmb);
                } else if ( value.toString().equalsIgnoreCase("xx-small")) {
                    found = setValue(String.valueOf(1), handler, def, cmb);
                } else if ( value.toString().equalsIgnoreCase("x-small")) {
                    found = setValue(String.valueOf(2), handler, def, cmb);
                } else if ( value.toString().equalsIgnoreCase("small")) {
                    found = setValue(String.valueOf(3), handler, def, cmb);
                } else if ( value.toString().equalsIgnoreCase("medium")) {
                    found = setValue(String.valueOf(4), handler, def, cmb);
                } else if ( value.toString().equalsIgnoreCase("large")) {
                    found = setValue(String.valueOf(5), handler, def, cmb);
                } else if ( value.toString().equalsIgnoreCase("x-large")) {
                    found = setValue(String.valueOf(6), handler, def, cmb);
                } else if ( value.toString().equalsIgnoreCase("xx-large")) {
                    found = setValue(String.valueOf(7), handler, def, cmb);
                }
            }
            
            // When still unmatched, the value is appended and selected, and its index is recorded
            // in _addedItems so the next call removes it. For a PopulatingComboBox the recorded
            // index is whatever is last after setSelectedItem(value, true).
            if (!found) {
                // Come to think of it, we can just add the value manually..
                if (cmb instanceof PopulatingComboBox) {
                    ((PopulatingComboBox)cmb).setSelectedItem(value, true);
                } else {
                    cmb.insertItemAt(value, cmb.getItemCount());
                    cmb.setSelectedIndex(cmb.getItemCount()-1);
                }
                _addedItems.put(cmb, new Integer(cmb.getItemCount()-1));
            }

            cmb.addActionListener(handler);
        } else if (view != null && view instanceof JButton) {
            // Colour and table buttons carry their popup as a client property keyed by this
            // toolbar, and that popup is passed to JMenuCallback as the view.
            JButton btn = (JButton) view;
            Object menu = btn.getClientProperty(this);

            JMenuCallback.getInstance().setValue(value, iValue, handler, menu, def);
        }
    }

    /**
     * Sets the value in the combo box.
     *
     * @return whether a matching item was selected
     */
    private boolean setValue(Object val, ActionHandler handler, Hashtable def,
            JComboBox cmb) {
        // Compares val, ignoring case, with each item's value. On a match it selects the entry's
        // display text (the text field for submenus, index 1 for static items) and returns true. A
        // null val matches nothing, and the submenu branch expects val to be a String.
        if (val != null) {
            if (def.get("isSubMenu") != null) {
                List items = handler.getItemsIn((String) def.get("actionkey"));

                for (Iterator i = items.iterator(); i.hasNext();) {
                    Hashtable itemDef = (Hashtable) i.next();

                    if (((String) val).equalsIgnoreCase((String) itemDef.get("value"))) {
                        cmb.setSelectedItem(itemDef.get("text"));
                        return true;
                    }
                }
            } else {
                List items = handler.getStaticItemsIn(def);

                for (Iterator i = items.iterator(); i.hasNext();) {
                    String[] item = (String[]) i.next();

                    if (item[0].toString().equalsIgnoreCase(val.toString())) {
                        cmb.setSelectedItem(item[1]);
                        return true;
                    }
                }
            }
        }
        return false; // ..because we have not found a selected item
    }

    /*
     * (non-Javadoc)
     *
     * @see com.lorvoria.editlive.java2.editor.actionhandler.ListCallback#setEnabled(boolean,
     *      java.lang.Object, java.util.Hashtable,
     *      com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler)
     */
    public void setEnabled(boolean enabled, Object view, Hashtable def,
            ActionHandler handler) {
        // Only combo boxes and plain buttons are switched; a null view or any other type is
        // ignored.
        if (view != null) {
            if (view instanceof JComboBox) {
                JComboBox cmb = (JComboBox) view;

                cmb.setEnabled(enabled);
            } else if (view instanceof JButton) {
                ((JButton) view).setEnabled(enabled);
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.lorvoria.editlive.java2.editor.actionhandler.ListCallback#getEventDefinition(java.awt.event.ActionEvent,
     *      com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler)
     */
    public Hashtable getEventDefinition(ActionEvent e, ActionHandler handler) {
        // Combos resolve the selected static item to a definition, and other sources go to
        // JMenuCallback. A selection past the static items returns null.
        if (e.getSource() instanceof JComboBox) {
            JComboBox cmb = (JComboBox) e.getSource();
            List items = handler.getStaticItemsIn(handler.getCombinedDef(e.getActionCommand()));

            if (cmb.getSelectedIndex() < items.size()) {
                String[] item = (String[])items.get(cmb.getSelectedIndex());
                Hashtable result = null;

                // _customActionKeys is filled in handleToolbar, keyed by each custom combo item's
                // name. A static item whose value equals such a name resolves to that item's own
                // custom action.
                String key = (String) _customActionKeys.get(item[0]);
                if (key != null) {
                    result = handler.getCustomAction(key);
                }
                if (result == null) {
                    // Otherwise the combo's own definition is used, found by the action command
                    // set in addItem.
                    result = handler.getCustomAction(e.getActionCommand());
                }

                return result;
            }
        } else {
            return JMenuCallback.getInstance().getEventDefinition(e, handler);
        }

        return null;
    }

    /**
     * The constructor builds exactly one runner, on a pooled worker or inline; all its Swing
     * changes go through performRunnable or the invokeLater calls in addItem.
     */
    protected class PopulateToolbarRunner implements Runnable {
        public void run() {
            // Each configured toolbar is added to this panel before its items are built. A toolbar
            // that ends up empty is removed again by handleToolbar.
            XMLConfig config = _edCommand.getConfig();
            Vector toolbars = config.getList("toolbars");

            for (int i = 0; i < toolbars.size(); i++) {
                Hashtable toolbar = (Hashtable) toolbars.get(i);
                final JToolBar bar = new JToolBar((String) toolbar.get("name"));

                bar.setLayout(new WrappingLayout());
                bar.setFloatable(false);

                Runnable run = new Runnable() {
                    public void run() {
                        add(bar);
                    }
                };
                performRunnable(run);
                
                handleToolbar(toolbar, config, bar);
            }

            performRunnable(new Runnable() {
                public void run() {
                    // The final editor event, with code 269, is queued after all toolbars. Off the
                    // event dispatch thread it runs after the adds queued earlier, since
                    // invokeLater keeps order.
                    _edCommand.broadcastEditorEvent(new TextEvent(EToolBar.this, 269, null, 0));
                }
            });
        }

        private void performRunnable(Runnable run) {
            // Runs the task at once on the event dispatch thread, and queues it there from any
            // other thread.
            if (SwingUtilities.isEventDispatchThread()) {
                run.run();
            } else {
                SwingUtilities.invokeLater(run);
            }
        }

        private void handleToolbar(Hashtable toolbar, XMLConfig config, final JToolBar bar) {
            // formatToolbar and commandToolbar are found by their XMLID path with a blanked name;
            // every other toolbar is found under toolbars.toolbar by its name.
            String sToolbarRef = new String("toolbars.toolbar");
            
            if (((String)toolbar.get("XMLID")).equalsIgnoreCase("formatToolbar")
                || ((String)toolbar.get("XMLID")).equalsIgnoreCase("commandToolbar")) {
                toolbar.put("name", "");
                sToolbarRef = new String("toolbars." + toolbar.get("XMLID"));
            }
            
            Vector contents = config.getListWithName(sToolbarRef , (String) toolbar.get("name"));

            // Generic toolbars switch to the toolbars. prefix so lookups use the toolbar's own
            // name. A toolbar named extra looks up toolbars.extra.toolbarComboBox, while
            // formatToolbar, whose name is blank, looks up toolbars.formatToolbar.toolbarComboBox.
            if (sToolbarRef.equals("toolbars.toolbar")) {
                sToolbarRef=new String("toolbars.");
            }
            boolean notEmpty = false;
            // Starting true drops any separators that come before the first real control.
            lastWasSeparator = true;

            for (int j = 0; j < contents.size(); j++) {
                Hashtable def = (Hashtable) contents.get(j);

                String name=(String)def.get("name");
                // Named entries get their config node attached under the key node when one exists.
                if (name != null) {
                    Node node = _edCommand.getConfig().getNodeFor(sToolbarRef + toolbar.get("name") + ".toolbarComboBox",name);
                    if (node != null) {
                        def.put("node", node);
                    }
                }

                if ("customToolbarComboBox".equalsIgnoreCase((String) def.get("XMLID"))) {
                    // Its a combo box with custom actions!
                    def.put("islist", "true");

                    // Each item is registered as a custom action, and its key is stored by item
                    // name for getEventDefinition. The entry itself is then built as a list by
                    // addItem.
                    Vector items = _edCommand.getConfig().getListWithName(sToolbarRef + toolbar.get("name") + ".customToolbarComboBox",name);

                    for (int k = 0; k < items.size(); k++) {
                        Hashtable itemDef = (Hashtable) items.get(k);
                        String actionKey = _actionHandler.addCustomAction(itemDef);

                        _customActionKeys.put(itemDef.get("name"), actionKey);
                    }
                    Node node = _edCommand.getConfig().getNodeFor(sToolbarRef + toolbar.get("name") + ".customToolbarComboBox", name);
                    if (node != null) {
                        def.put("node", node);
                    }
                }
                // addItem stays on the left so every entry is processed even after one has been
                // added.
                notEmpty = addItem(def, bar) || notEmpty;
            }
            if (!notEmpty) {
                // Empty toolbar, no point in showing
                Runnable run = new Runnable() {
                    public void run() {
                        remove(bar);
                    }
                };
                // Off the event dispatch thread, this removal is queued behind the add queued in
                // run, so the toolbar is added and then removed in that order.
                performRunnable(run);
            }
        }
    }
}
