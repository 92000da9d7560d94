/*
 * Combo box of Swing actions in which disabled actions can be shown but never chosen. The
 * look-and-feel renderer is wrapped so disabled rows draw greyed and unhighlighted, and the arrow,
 * page and Home/End keys are rebound to walk to the nearest enabled entry. setSelectedIndex
 * refuses disabled entries; a refused pick raises a flag that makes the following request to hide
 * the popup be ignored, so the popup stays open.
 */
package com.lorvoria.editlive.java2.editor.styles.combo;

import com.lorvoria.swing.tooltip.TooltipComboBox;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;

public class ActionComboBox extends TooltipComboBox {

  private boolean suppressPopup;
  private final ListCellRenderer baseRenderer;

  public ActionComboBox() {
    // Captured before setRenderer so the wrapper delegates to the original renderer rather than to
    // itself.
    this.baseRenderer = getRenderer();
    setRenderer(new ListCellRenderer() {
      public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        Action action = (Action) value;
        if (action == null) {
          return baseRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        }
        Component c;
        if (action.isEnabled()) {
          c = baseRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        } else {
          // Disabled rows pass false for selected and focus, so they never show the highlight.
          c = baseRenderer.getListCellRendererComponent(list, value, index, false, false);
        }
        c.setEnabled(action.isEnabled());
        return c;
      }
    });

    // Key bindings that skip disabled actions.
    bindKey(KeyEvent.VK_UP, "selectPrevious", new AbstractAction() {
      public final void actionPerformed(ActionEvent e) {
        // Starts one above the current row (never below 0) and scans upward. With enabled flags
        // [true, false, true] and row 2 selected, it skips row 1 and picks row 0; if nothing
        // enabled is found, the selection stays.
        selectEnabledBackward(Math.max(getSelectedIndex() - 1, 0));
      }
    });
    bindKey(KeyEvent.VK_DOWN, "selectNext", new AbstractAction() {
      public final void actionPerformed(ActionEvent e) {
        if (isPopupVisible()) {
          selectEnabledForward(clampIndex(getSelectedIndex() + 1));
        } else {
          setPopupVisible(true);
        }
      }
    });
    bindKey(KeyEvent.VK_PAGE_UP, "pageUp", new AbstractAction() {
      public final void actionPerformed(ActionEvent e) {
        // Jumps up one page of visible rows, then scans downward from there for an enabled entry.
        selectEnabledForward(Math.max(getSelectedIndex() - getMaximumRowCount(), 0));
      }
    });
    bindKey(KeyEvent.VK_PAGE_DOWN, "pageDown", new AbstractAction() {
      public final void actionPerformed(ActionEvent e) {
        // Jumps down a page, capped at the last index, then scans upward.
        selectEnabledBackward(clampIndex(getSelectedIndex() + getMaximumRowCount()));
      }
    });
    bindKey(KeyEvent.VK_HOME, "home", new AbstractAction() {
      public final void actionPerformed(ActionEvent e) {
        selectEnabledForward(0);
      }
    });
    bindKey(KeyEvent.VK_END, "end", new AbstractAction() {
      public final void actionPerformed(ActionEvent e) {
        selectEnabledBackward(itemCount() - 1);
      }
    });
    
  }

  private void bindKey(int keyCode, String actionName, AbstractAction action) {
    // Uses the component's WHEN_FOCUSED input map, so these bindings act only while the combo has
    // focus.
    getInputMap().put(KeyStroke.getKeyStroke(keyCode, 0), actionName);
    getActionMap().put(actionName, action);
  }

  private int clampIndex(int idx) {
    return Math.min(idx, itemCount()  - 1);
  }

  /**
   * Both scans stop at the first enabled entry and leave the selection unchanged when none is
   * found.
   */
  private void selectEnabledForward(int index) {
    for (int ix = index; ix < itemCount(); ix++) {
      if (getActionAt(ix).isEnabled()) {
        setSelectedIndex(ix);
        return;
      }
    }
  }

  private void selectEnabledBackward(int index) {
    for (int ix = index; ix >= 0; ix--) {
      if (getActionAt(ix).isEnabled()) {
        setSelectedIndex(ix);
        return;
      }
    }
  }

  private int itemCount() {
    return getModel().getSize();
  }

  public void setPopupVisible(boolean v) {
    // Swallows exactly one hide request after a refused selection, then clears the flag.
    if (!v && suppressPopup) {
      suppressPopup = false;
      return;
    }
    super.setPopupVisible(v);
  }

  public void setSelectedIndex(int anIndex) {
    // Only enabled entries reach the superclass; a disabled one leaves the selection as it was and
    // sets the popup flag.
    if (getActionAt(anIndex).isEnabled()) {
      suppressPopup = false;
      super.setSelectedIndex(anIndex);
    } else {
      suppressPopup = true;
    }
  }

  private Action getActionAt(int index) {
    return (Action) getItemAt(index);
  }

  public final ListCellRenderer getBaseRenderer() {
    return baseRenderer;
  }
}
