/*
 * Static Swing helpers that give components matching fixed sizes, size combo boxes to their text,
 * centre dialogs on screen, find a component's enclosing frame or dialog, and build button panels
 * and text fields. Most sizing helpers go through the array form of setPrefSize: it finds the
 * largest size among a starting size and every component's preferred size, then pins each
 * component's minimum, maximum and preferred size to it. Platform-dependent choices, such as
 * button order and extra combo width, are switched on VersionUtils.IS_MAC.
 */
package com.lorvoria.editlive.util;

import com.lorvoria.editlive.util.core.VersionUtils;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public final class UIUtils {
  /**
   * Starting size for setButtonPrefSize; buttons with a larger preferred size stretch the shared
   * size beyond it.
   */
  public static final Dimension BUTTON_SIZE = new Dimension(69, 26);

  private UIUtils() {
    super();
  }

  public static void setPrefSize(JComponent[] components, Dimension bestSize, boolean width,
      boolean height) {
    // First pass: newDim grows to the largest width and height across bestSize and all preferred
    // sizes, e.g. bestSize 69x26 with components at 80x20 and 60x30 gives 80x30 for both.
    Dimension newDim = bestSize;
    Dimension orig = null;
    for(int i = 0; i < components.length; i++) {
      newDim = getMaxDimension(newDim, components[i].getPreferredSize());
    }
    for(int i = 0; i < components.length; i++) {
      // The shared size is saved so that dropping the width or height for one component does not
      // carry into the next one.
      orig = newDim;
      if(!width) {
        newDim = new Dimension((int) components[i].getPreferredSize().getWidth(), (int) newDim
            .getHeight());
      }
      if(!height) {
        newDim =
            new Dimension((int) newDim.getWidth(), (int) components[i].getPreferredSize()
                .getHeight());
      }
      // Minimum, maximum and preferred size are all set to the same value, so layouts cannot
      // stretch or shrink the component.
      components[i].setMinimumSize(newDim);
      components[i].setMaximumSize(newDim);
      components[i].setPreferredSize(newDim);
      newDim = orig;
    }
  }

  public static void setPrefSize(JComponent[] components, Dimension bestSize) {
    setPrefSize(components, bestSize, true, true);
  }

  public static void setPrefSize(JComponent comp1, JComponent comp2, Dimension bestSize,
      boolean width, boolean height) {
    JComponent[] array;
    array = new JComponent[] {comp1, comp2};
    // The loops read each element's preferred size, so a null second component must be left out of
    // the array instead of passed through.
    if(comp2 == null) {
      array = new JComponent[1];
      array[0] = comp1;
    }
    setPrefSize(array, bestSize, width, height);
  }

  public static void setPrefSize(JComponent comp1, JComponent comp2, Dimension bestSize) {
    setPrefSize(comp1, comp2, bestSize, true, true);
  }

  public static void setButtonPrefSize(AbstractButton button1, AbstractButton button2) {
    setPrefSize(button1, button2, BUTTON_SIZE);
  }

  public static void setButtonPrefSize(AbstractButton button1) {
    setButtonPrefSize(button1, null);
  }

  public static Dimension getMaxDimension(Dimension dim1, Dimension dim2) {
    return new Dimension((int) Math.max(dim1.getWidth(), dim2.getWidth()), (int) Math.max(dim1
        .getHeight(), dim2.getHeight()));
  }

  /**
   * Registers the given action for the ESC key on the root pane of a {@link JDialog}.
   * 
   * @param dialog the dialog to register the ESC key on.
   * @param l the action to run when ESC is pressed.
   */
  public static void registerEscape(JDialog dialog, ActionListener l) {
    dialog.getRootPane().registerKeyboardAction(l, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
        JComponent.WHEN_IN_FOCUSED_WINDOW);
  }

  /**
   * Width comes from the longest item text, capped at 25 characters, plus 30 pixels of padding;
   * the height is fixed at 21. On ties the first longest item is kept.
   */
  public static void setComboPrefSize(JComboBox cmb) {
    int maxCharWidth = 25;
    int longestString = 0;
    String strLongestString = "";
    for(int i = 0; i < cmb.getItemCount(); i++) {
      if(cmb.getItemAt(i).toString().length() > longestString) {
        strLongestString = cmb.getItemAt(i).toString();
        longestString = strLongestString.length();
      }
    }
    if(longestString > maxCharWidth) {
      longestString = maxCharWidth;
      strLongestString = strLongestString.substring(0, maxCharWidth);
    }
    Font f = cmb.getFont();
    Toolkit kit = cmb.getToolkit();
    FontMetrics metrics = kit.getFontMetrics(f);
    // For example, a longest item 100 pixels wide gives a width of 130, or 141 on the Mac.
    int length = SwingUtilities.computeStringWidth(metrics, strLongestString) + 30;
    // extra width on the Mac
    if(VersionUtils.IS_MAC) {
      length += 11;
    }
    Dimension preferredSize = new Dimension(length, 21);
    cmb.setPreferredSize(preferredSize);
    cmb.setMaximumSize(preferredSize);
    cmb.setMinimumSize(preferredSize);
  }

  public static void positionDialog(JDialog dialog) {
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension dialogSize = dialog.getSize();
    // The clamped size only feeds the offset so the location never goes negative; the dialog
    // itself is not resized.
    if(dialogSize.height > screenSize.height) {
      dialogSize.height = screenSize.height;
    }
    if(dialogSize.width > screenSize.width) {
      dialogSize.width = screenSize.width;
    }
    dialog.setLocation((screenSize.width - dialogSize.width) / 2,
        (screenSize.height - dialogSize.height) / 2);
  }

  /**
   * Returns the specified component's toplevel <code>Frame</code> or <code>Dialog</code>.
   * 
   * @param parentComponent the <code>Component</code> to check for a <code>Frame</code> or <code>Dialog</code>
   * @return the <code>Frame</code> or <code>Dialog</code> that contains the component, or the default
   *         frame if the component is <code>null</code> or has no such ancestor
   */
  public static Window getWindowForComponent(Component parentComponent) {
    if(parentComponent == null) {
      return JOptionPane.getRootFrame();
    }
    // Other windows that are neither Frame nor Dialog are passed over, and the search keeps
    // climbing through their parents.
    if(parentComponent instanceof Frame || parentComponent instanceof Dialog) {
      return (Window) parentComponent;
    }
    // Walks up the parent chain; reaching a null parent ends at the shared root frame.
    return getWindowForComponent(parentComponent.getParent());
  }

  /**
   * Creates the ok/cancel button panel based on the current platform.
   */
  public static JPanel createButtonPanel(JButton ok, JButton cancel) {
    JPanel panel = new JPanel();
    panel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
    // Both buttons get one shared size, at least BUTTON_SIZE, so they line up in the panel.
    UIUtils.setButtonPrefSize(ok, cancel);
    // The Mac puts Cancel before OK; other platforms put OK first, each with a 12-pixel gap and
    // the pair aligned right.
    if(VersionUtils.IS_MAC) {
      panel.add(cancel);
      panel.add(Box.createHorizontalStrut(12));
      panel.add(ok);
    }
    else {
      panel.add(ok);
      panel.add(Box.createHorizontalStrut(12));
      panel.add(cancel);
    }
    return panel;
  }

  /**
  * Factory for all EditLive! textfields.  This will wire keyboard input mappings
  * for <tt>cut-to-clipboard</tt>, <tt>copy-to-clipboard</tt> and
  * <tt>paste-from-clipboard</tt>.
  */
  public static JTextField createTextField() {
    return createTextField(null);
  }

  /**
   * Factory for all EditLive! textfields.  This will wire keyboard input mappings
   * for <tt>cut-to-clipboard</tt>, <tt>copy-to-clipboard</tt> and
   * <tt>paste-from-clipboard</tt>.
   */
  public static JTextField createTextField(String str) {
    JTextField field = new JTextField(str);
    // The bindings go into the field's focused input map, so Ctrl+V, Ctrl+C and Ctrl+X reach the
    // standard text actions while the field has focus.
    field.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_MASK),
            "paste-from-clipboard");
    field.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK),
            "copy-to-clipboard");
    field.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_MASK),
            "cut-to-clipboard");
    return field;
  }
}
