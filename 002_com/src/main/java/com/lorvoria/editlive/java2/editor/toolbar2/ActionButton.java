/*
 * Toggle button whose text, icon, tooltip, selection and accelerator all follow a LorvoriaAction.
 * A property listener on the current action pushes name, selection and text-permission changes
 * onto the button, and a model listener resets selection to the action's state after every model
 * change. When hover borders are on, one shared mouse listener paints the border only while the
 * pointer is inside or the button is selected. A client property records whether the pointer is
 * over the button, and preferred size is computed from the icon size, the configured insets and
 * the platform.
 */
package com.lorvoria.editlive.java2.editor.toolbar2;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.menu.CapsuleStyles;
import com.lorvoria.editlive.settings.EditorConfig;
import com.lorvoria.editlive.java2.editor.ui.toolbar2.plaf.ButtonUIs;
import com.lorvoria.editlive.util.core.PlatformVersions;
import com.lorvoria.swing.tooltip.TooltipToggleButton;
import com.lorvoria.version.platform.PlatformInfo;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Toolbar toggle button driven by an LorvoriaAction. It mirrors the action's selected state and can
 * show its border only while hovered. It also answers for the action's accelerator anywhere in the
 * focused window.
 */
public class ActionButton extends TooltipToggleButton {
  private KeyStroke keyStroke;
  private boolean hoverBorder;

  public ActionButton(LorvoriaAction action, EditorConfig buttonStyle, PlatformInfo displayContext) {
    this(action, buttonStyle, displayContext, true);
  }

  /**
   * hoverBorder and buttonStyle are set before any border call because the setBorderPainted
   * override reads both through usesHoverBorder.
   */
  public ActionButton(LorvoriaAction action, EditorConfig buttonStyle, PlatformInfo displayContext, boolean hoverBorder) {
    this.hoverBorder = hoverBorder;
    this.buttonStyle = buttonStyle;
    if (buttonStyle.capsuleStyle || PlatformVersions.isWindows(displayContext)) {
      setBorderPainted(false);
    }

    setAction(action);

    if (usesHoverBorder()) {
      // The border should initially be invisible.
      setBorderPainted(false);
      putClientProperty(HOVER_KEY, Boolean.FALSE);
      addMouseListener(hoverListener);
    }

    if (buttonStyle.capsuleStyle) {
      setUI(ButtonUIs.create());
    }

    setName((String) action.getValue(Action.NAME));

    // This changes the selected state when the action changes state.
    getModel().addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        // Any model change, including a click that toggles the model, is overridden with the
        // action's own selected state, so only the action decides selection.
        boolean selected = ((LorvoriaAction) getAction()).isSelected();
        setSelected(selected);
      }
    });
    this.displayContext = displayContext;
  }

  private boolean usesHoverBorder() {
    return hoverBorder && buttonStyle.hoverBorders;
  }

  public Dimension getPreferredSize() {
    // Unless the button shows text, its width is clamped to the icon's width plus the insets.
    Dimension preferredSize = super.getPreferredSize();
    Icon icon = getIcon();
    int iconWidth;
    int iconHeight;
    if (icon == null) {
      iconWidth = ICON_SIZE.width;
      iconHeight = ICON_SIZE.height;
    } else {
      iconWidth = icon.getIconWidth();
      iconHeight = icon.getIconHeight();
    }
    Dimension insets = buttonStyle.buttonInsets;
    int capsuleInsets = buttonStyle.capsuleStyle ?
            CapsuleStyles.select(this, 0, -1, -1, 0, 0) : 0;
    // Insets count on both sides; a 16x16 icon with insets 3x2 gives 22x20 before any capsule
    // extra.
    Dimension buttonPreferredSize = new Dimension(iconWidth + (insets.width << 1) + capsuleInsets, iconHeight + (insets.height << 1));
    int preferredWidth;
    Action action = getAction();
    if (Boolean.TRUE.equals(action.getValue("allowtext"))) { // If text is allowed.
      // We need to add a bit of padding between the icon and the text. 
      int offset = (PlatformVersions.isMac(displayContext)) ? 0 : buttonStyle.buttonInsets.width << 1;
      preferredWidth = preferredSize.width + offset; // Use preferred because the text can impose limits
    } else {
      preferredWidth = buttonPreferredSize.width;
    }
    // Mac without capsule style adds 6 pixels of height, so the 20-pixel example becomes 26;
    // elsewhere the height stays as computed.
    return new Dimension(preferredWidth, buttonPreferredSize.height + (buttonStyle.capsuleStyle || !PlatformVersions.isMac(displayContext) ? 0 : 6));
  }

  /** Overridden to refresh the border display. */
  public void setSelected(boolean b) {
    super.setSelected(b);
    // While the pointer is over the button the hover listener owns the border, so selection only
    // changes it when HOVER_KEY is FALSE.
    if (usesHoverBorder() && Boolean.FALSE.equals(getClientProperty(HOVER_KEY))) {
      setBorderPainted(b); // Update the border.
    }
  }

  public final void setBorderPainted(boolean b) {
    // In hover mode a disabled button never paints a border, whatever is requested.
    super.setBorderPainted(b && (!usesHoverBorder() || isEnabled()));
  }

  public final void setAction(Action a) {
    Action old = getAction();
    if (old != null) {
      // Detaching from the old action stops it from driving this button after the swap.
      old.removePropertyChangeListener(actionListener);
    }
    if (!((LorvoriaAction) a).allowsText()) {
      // The client property stops the superclass from copying the action's name into the button
      // text.
      putClientProperty("hideActionText", true);
      super.setText(null);
    }
    super.setAction(a);
    a.addPropertyChangeListener(actionListener);
    setMnemonic(-1);
    // Read once here, so the accelerator reported below is whatever the action held when it was
    // assigned.
    keyStroke = (KeyStroke) a.getValue(Action.ACCELERATOR_KEY);
  }

  protected void configurePropertiesFromAction(Action a) {
    super.configurePropertiesFromAction(a);
    Icon icon = (Icon) a.getValue(Action.SMALL_ICON);
    if (icon != null) {
      setIcon(icon);
    }
    setToolTipText((String) a.getValue(Action.NAME));
    if (a instanceof LorvoriaAction) {
      setSelected(((LorvoriaAction) a).isSelected());
    }
  }

  public void setText(String text) {
    // Text is dropped whenever the current action disallows it; this requires the action to be a
    // LorvoriaAction.
    super.setText(((LorvoriaAction) getAction()).allowsText()? text : null);
  }

  public void processMouseEvent(MouseEvent e) {
    super.processMouseEvent(e);
  }

  private static Dimension ICON_SIZE = new Dimension(16, 16);

  final class ActionPropertyListener implements PropertyChangeListener {
    private ActionButton owner = ActionButton.this;

    public final void propertyChange(PropertyChangeEvent evt) {
      String prop = evt.getPropertyName();
      if (prop.equals("selected")) {
        owner.setSelected(Boolean.TRUE.equals(evt.getNewValue()));
      } else if (prop.equals(Action.NAME)) {
        applyLabel((String) evt.getNewValue());
      } else if (prop.equals("allowtext")) {
        // Re-applies the current name so setText checks allowsText again and shows or hides the
        // label.
        applyLabel((String) owner.getAction().getValue(Action.NAME));
      }
    }

    private void applyLabel(String newValue) {
      owner.setToolTipText(newValue);
      owner.setText(newValue);
    }
  }

  private static final KeyStroke[] NO_KEY_STROKES = new KeyStroke[0];

  private final EditorConfig buttonStyle;
  private final PlatformInfo displayContext;

  private PropertyChangeListener actionListener = new ActionPropertyListener();

  public KeyStroke[] getRegisteredKeyStrokes() {
    return keyStroke == null ? NO_KEY_STROKES : new KeyStroke[]{keyStroke};
  }

  public int getConditionForKeyStroke(KeyStroke aKeyStroke) {
    // Only the cached accelerator gets WHEN_IN_FOCUSED_WINDOW; other strokes use the superclass's
    // condition.
    if (aKeyStroke.equals(keyStroke)) {
      return WHEN_IN_FOCUSED_WINDOW;
    } else {
      return super.getConditionForKeyStroke(aKeyStroke);
    }
  }

  /**
   * Key for a client property that is TRUE while the pointer is over the button and FALSE
   * otherwise.
   */
  static final Object HOVER_KEY = new Object();

  /**
   * Static and shared by every hover-mode button; it finds the button from the event source.
   */
  private static MouseListener hoverListener = new MouseAdapter() {
    public final void mouseExited(MouseEvent e) {
      applyHover(e, false);
    }

    public final void mouseEntered(MouseEvent e) {
      applyHover(e, true);
    }

    private static void applyHover(MouseEvent e, final boolean enterOrExit) {
      Object source;
      if ((source = e.getSource()) instanceof ActionButton) {
        ActionButton ab = (ActionButton) source;
        // A selected button keeps its border when the pointer leaves.
        if (!ab.isSelected()) {
          ab.setBorderPainted(enterOrExit);
        }
        ab.putClientProperty(ActionButton.HOVER_KEY, enterOrExit ? Boolean.TRUE : Boolean.FALSE);
      }
    }
  }; 

}
