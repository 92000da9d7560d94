package com.lorvoria.editlive.java2.editor.guiutils;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;

/**
 * A column of buttons, one of which is shown as selected.
 */
public class ButtonPanel extends JPanel implements MouseListener {
  private static final Log log = LogFactory.getLog("com.lorvoria.editlive.java2.editor.buttonpanel.ButtonPanel");

  // GUI Constants
  private static final Color BTN_NORMAL_BG     = new Color(219, 216, 209);
  private static final Color BTN_MOUSE_OVER_BG = new Color(182, 189, 210);
  private static final Color BTN_SELECTED_BG   = new Color(212, 213, 216);
  private static final Color BTN_BORDER        = new Color(10, 36, 106);
  private static final Color PANEL_HIGHLIGHT   = Color.white;
  private static final Color PANEL_SHADOW      = new Color(128, 128, 128);
  private static final Dimension PREF_SIZE       = new Dimension(85, 75);

  // Button Panel members
  private Map _buttons = new HashMap();
  private List _actionListeners = new ArrayList();
  private JComponent _filler = new JPanel();

  // Event handling
  private ActionListener _buttonListener = new ActionListener() {
    // Button events are passed on unchanged, in the order the listeners were registered.
    public void actionPerformed(ActionEvent e) {
      // Propagate events from the buttons to the listeners of this button panel
      Iterator i = _actionListeners.iterator();
      while(i.hasNext()) {
        ((ActionListener)i.next()).actionPerformed(e);
      }
    }
  };

  /**
   * Creates a button panel laid out with a GridBagLayout.
   */
  public ButtonPanel() {
    super();
    setBackground(BTN_NORMAL_BG);
    setBorder(new BevelBorder(BevelBorder.LOWERED,
                              PANEL_HIGHLIGHT,
                              BTN_NORMAL_BG,
                              PANEL_SHADOW,
                              BTN_NORMAL_BG));
    setLayout(new GridBagLayout());

    // To pad the buttons up to the bottom of the panel
    _filler.setOpaque(false);
  }

  public void addActionListener(ActionListener l) {
    _actionListeners.add(l);
  }

  /**
   * Adds a button with text and icon to the panel
   *
   * @param actionCommand The action command that this button will fire
   * @param text The text that will be shown in the button.
   * @param icon The icon that will be shown in the button.
   * @return AbstractButton A handle to the button just created.
   */
  public AbstractButton addButton(String actionCommand,
                                  String text,
                                  Icon icon) {
    // The filler takes all spare height (weighty 1.0) and pushes the buttons to the top. It is
    // removed here and added again at the end so it always stays below the last button.
    remove(_filler);
    
    AbstractButton btn = new JButton();

    // The text is placed into the HTML without escaping, so any markup in it is rendered.
    btn.setText("<html><p align=center><font color=black size=2 face=\"Control\">" + text);
    btn.setBorder(BorderFactory.createLineBorder(BTN_NORMAL_BG));
    btn.setVerticalTextPosition(SwingConstants.BOTTOM);
    btn.setHorizontalTextPosition(SwingConstants.CENTER);

    btn.setIcon(icon);

    // Make this button look like toggle buttons for Windows L&F.
    if(UIManager.getLookAndFeel().getName().equals("Windows")) {
      btn.setContentAreaFilled(false);
      btn.setOpaque(true);
    }
    btn.setBackground(BTN_NORMAL_BG);

    btn.addMouseListener(this);
    // Just propagate the action.
    btn.addActionListener(_buttonListener);

    // Tells what kind of event to fire.
    btn.setActionCommand(actionCommand);
    // Force the size.
    btn.setPreferredSize(PREF_SIZE);
    btn.setMaximumSize(PREF_SIZE);

    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 1.0;
    gbc.weighty = 0.0;
    gbc.fill = GridBagConstraints.BOTH;

    // Buttons are keyed by action command, and setSelectedButton resets every button in this map.
    _buttons.put(actionCommand, btn);
    add(btn, gbc);
    // Only the first button added is selected automatically. Later additions leave the selection
    // as it is.
    if(_buttons.size() == 1) {
      // Select this button so we can control the colors.
      setSelectedButton(btn);
    }

    // Refill the panel
    gbc = new GridBagConstraints();
    gbc.weighty = 1.0;
    add(_filler, gbc);

    return btn;
  }

  /**
   * Every button is first reset to the normal look, then the given one is highlighted. A null
   * argument leaves no button selected and logs a warning.
   */
  public void setSelectedButton(AbstractButton btn) {
    // Unselect all of the other buttons.
    Iterator i = _buttons.values().iterator();
    while(i.hasNext()) {
      AbstractButton otherButton = (AbstractButton)i.next();
      otherButton.setBorder(BorderFactory.createLineBorder(BTN_NORMAL_BG));
      otherButton.setBackground(BTN_NORMAL_BG);
      otherButton.setSelected(false);
    }

    if(btn != null) {
      // Selected button, make the content area fill and black border.
      btn.setContentAreaFilled(false);
      btn.setOpaque(true);
      btn.setBackground(BTN_SELECTED_BG);
      btn.setBorder(BorderFactory.createLineBorder(BTN_BORDER));
      btn.setBorderPainted(true);
      btn.setSelected(true);
    }
    else {
      log.warn("Could not find button to select.");
    }
  }

  /**
   * The hover look applies only to buttons that are not selected, so hovering never hides the
   * selected border.
   */
  public void mouseEntered(MouseEvent e) {
    // Draw a selection rectangle around the button if not selected already.
    AbstractButton btn = (AbstractButton)e.getComponent();
    if(!btn.isSelected()) {
      btn.setBorder(BorderFactory.createLineBorder(BTN_BORDER));
      btn.setBackground(BTN_MOUSE_OVER_BG);
      btn.setBorderPainted(true);
    }
  }

  public void mouseExited(MouseEvent e) {
    // Undraw the selection rectangle for the button if not selected already.
    AbstractButton btn = (AbstractButton)e.getComponent();
    if(!btn.isSelected()) {
      btn.setBackground(BTN_NORMAL_BG);
      // The border stays set and only stops painting. mouseEntered and setSelectedButton turn it
      // back on.
      btn.setBorderPainted(false);
    }
  }

  public void mousePressed(MouseEvent e) {
    // Selection follows the press, even when the mouse is released off the button and no action
    // event fires.
    setSelectedButton((AbstractButton)e.getSource());
  }
  
  public void mouseClicked(MouseEvent e) {
    // Ignore this.
  }

  public void mouseReleased(MouseEvent e) {
    // Ignore this.
  }
}
