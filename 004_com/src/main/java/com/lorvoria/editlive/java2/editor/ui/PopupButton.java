package com.lorvoria.editlive.java2.editor.ui;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.ui.toolbar.ToolbarButton;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Toolbar button that shows its action's popup menu under itself, or under another display
 * component once one is set.
 */
public class PopupButton extends ToolbarButton {

  private JPopupMenu _popup;

  private Component _displayComponent;

  /**
   * @see com.lorvoria.editlive.java2.editor.ui.toolbar.ToolbarButton
   */
  public PopupButton(LorvoriaAction action, boolean buttonSize) {
    super(action, buttonSize);
    _displayComponent = this;
    createPopup();
  }

  /**
   * Sets up the popup that could appear for this button
   */
  private void createPopup() {
    final LorvoriaAction action = (LorvoriaAction) getAction();
    _popup = action.getPopupMenu();

    // Release and drag events are passed to the popup in its own coordinates. The popup must
    // implement PopupButtonMenu or the casts throw ClassCastException.
    addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
          showPopup(action);
      }

      public void mouseReleased(MouseEvent e) {
        if (action.isEnabled()) {
          MouseEvent _event = SwingUtilities.convertMouseEvent(PopupButton.this, e, _popup);
          ((PopupButtonMenu) _popup).handleMouseEvent(_event);
        }
      }

    });

    addMouseMotionListener(new MouseMotionAdapter() {
      public void mouseDragged(MouseEvent e) {
        MouseEvent _event = SwingUtilities.convertMouseEvent(PopupButton.this, e, _popup);
        ((PopupButtonMenu) _popup).handleMouseEvent(_event);
      }
    });
    // Keyboard or programmatic activation opens the popup too.
    addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        showPopup(action);
      }
    });
  }

  public JPopupMenu getPopup() {
    return _popup;
  }

  /**
   * Pops up the menu if the action is enabled.
   */
  private void showPopup(LorvoriaAction action) {
    if (action.isEnabled()) {
      _popup.show(_displayComponent, getDisplayXPoint(), getDisplayYPoint());
    }
  }

  /**
   * Returns the xPoint at which the popup should be displayed. Checks the
   * orientation of the menu, returns 0 for LTR and display component's width -
   * popup width for RTL.
   */
  private int getDisplayXPoint() {
    boolean ltr = _popup.getComponentOrientation().isLeftToRight();
    if (ltr) {
      return 0;
    } else {
      int displayComponentWidth = _displayComponent.getWidth();
      int menuWidth = (int) _popup.getPreferredSize().getWidth();
      // In right-to-left orientation the popup's right edge lines up with the display component's
      // right edge. A 20-pixel component and an 80-pixel menu give x = -60.
      return displayComponentWidth - menuWidth;
    }
  }

  /**
   * Recalculate the display y point to ensure it is right under the associated
   * button.
   */
  private int getDisplayYPoint() {
    int displayComponentHeight = _displayComponent.getHeight();
    int swatchButtonHeight = getHeight();
    // When the display component is shorter than this button, y moves down by half the difference.
    // Heights 16 and 24 give 20.
    if (displayComponentHeight < swatchButtonHeight) {
      displayComponentHeight += (swatchButtonHeight - displayComponentHeight) / 2;
    }
    return displayComponentHeight;
  }

  /**
   * Sets the component relative to which the popup menu is displayed.
   *
   * @param colorDisplay The display component.
   */
  public void setDisplayComponent(Component colorDisplay) {
    _displayComponent = colorDisplay;
  }

  public interface PopupButtonMenu {
    public void handleMouseEvent(MouseEvent ev);
  }

}
