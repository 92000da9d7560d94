package com.lorvoria.editlive.java2.editor.ui.toolbar;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.util.core.VersionUtils;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Toolbar toggle button driven by an {@link LorvoriaAction}. On platforms where
 * it handles border painting itself, the border is only shown while the mouse
 * is over the button or while the button is selected.
 */
public class ToolbarButton extends JToggleButton {

  public static final Dimension WINDOWS_BUTTON_CAPSULE_DIMENSION = new Dimension(28, 24);
  public static final Dimension WINDOWS_BUTTON_CLASSIC_DIMENSION = new Dimension(23, 23);

	final PropertyChangeListener _actionChangeListener = new ActionPropertyChangeListener();
	/**
	 * Client property key holding Boolean.TRUE while the mouse is over the button; setSelected
	 * reads it so it leaves the border alone while the mouse is over the button.
	 */
	static final Object MOUSE_OVER = new Object(); 

	// Shows the border while the mouse is over an unselected button.
  static final MouseListener BORDER_LISTENER = new MouseAdapter() {
		public void mouseExited(MouseEvent e) {
			updateBorder(e, Boolean.FALSE);
		}

		public void mouseEntered(MouseEvent e) {
			updateBorder(e, Boolean.TRUE);
		}

		private void updateBorder(MouseEvent e, Boolean value) {
			Object source = e.getSource();
			if (source instanceof ToolbarButton) {
				ToolbarButton src = (ToolbarButton) source;
				// A selected button keeps its border, so leaving it does not hide the border.
				if (!src.isSelected())
					src.setBorderPainted(value.booleanValue());
				// Recorded even for selected buttons, so a later deselect knows whether the mouse
				// is still over it.
				src.putClientProperty(MOUSE_OVER, value);
			}
		}
	};

  private KeyStroke _acceleratorKey;
	final boolean _allowBorderPainting;
	private final boolean _useCapsuleStyle;

  public KeyStroke getAcceleratorKey () {
    return _acceleratorKey;
  }

  public ToolbarButton (
			Action action,
			boolean useCapsuleStyle
	) {
    this(action, true, useCapsuleStyle);
  }

  public ToolbarButton(
			Action action,
			boolean allowBorderPainting,
			boolean useCapsuleStyle
	) {
		_allowBorderPainting = allowBorderPainting;
		_useCapsuleStyle = useCapsuleStyle;
		// handleBorderPainting() is false for capsule style, so this is the only place the capsule
		// border is turned off on Windows.
		if (_useCapsuleStyle && VersionUtils.IS_WINDOWS) {
			setBorderPainted(false);
		}
		// The fields must be set first: setAction reaches setSelected and setBorderPainted, which
		// call handleBorderPainting(). MOUSE_OVER is still unset here, so setSelected does not
		// touch the border yet.
		setAction(action);
		if (handleBorderPainting()) {
			setBorderPainted(false);
			// FALSE rather than absent, so that from now on setSelected shows the border of a
			// selected button.
			putClientProperty(MOUSE_OVER, Boolean.FALSE);
			addMouseListener(BORDER_LISTENER);
		}
		setName((String)action.getValue("Name"));
		// Any model change, such as a press, resets the selection to the action's state, so
		// clicking alone cannot make the button disagree with the action. The action must be an
		// LorvoriaAction.
		getModel().addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
        final boolean value = ((LorvoriaAction)getAction()).isSelected();
				setSelected(value);
			}
		});
	}

	public boolean handleBorderPainting() {
		return ! _useCapsuleStyle &&
		       _allowBorderPainting &&
		       (
		         VersionUtils.IS_WINDOWS ||
		         VersionUtils.isJava4() ||
		         (VersionUtils.IS_MAC && (! VersionUtils.isMacOsX5OrAbove()))
		       );
	}

	public Dimension getPreferredSize() {
		Dimension dim = super.getPreferredSize();
		return adjustPreferredSize(dim);
	}

  Dimension adjustPreferredSize(Dimension superPreferredSize) {
    // Buttons that show text keep the Swing size; icon-only buttons get a fixed size on Windows.
    if (Boolean.TRUE.equals(getAction().getValue("allowtext"))) {
			return superPreferredSize;
		} else if (VersionUtils.IS_WINDOWS) {
			return _useCapsuleStyle ? WINDOWS_BUTTON_CAPSULE_DIMENSION : WINDOWS_BUTTON_CLASSIC_DIMENSION;
		} else if (_useCapsuleStyle && VersionUtils.IS_MAC) {
			// A preferred width of 30 becomes 24.
			return new Dimension(superPreferredSize.width - 6, superPreferredSize.height);
		} else {
			return superPreferredSize;
		}
  }

	public void setSelected(boolean b) {
		super.setSelected(b);
		// While the mouse is over the button the border stays visible whatever the selection.
		if (handleBorderPainting() && Boolean.FALSE.equals(getClientProperty(MOUSE_OVER)))
			setBorderPainted(b);
	}

	public void setBorderPainted(boolean b) {
		// A disabled button never shows a border when this class paints borders itself.
		if (handleBorderPainting())
			b = b && isEnabled();
		super.setBorderPainted(b);
	}

	/**
	 * If the action does not allow text, the text is removed from the button;
	 * text updates from the action are then filtered by {@link #setText(String)}.
	 */

	public void setAction(Action a) {
		// Detaches from the old action so it no longer drives this button.
		if (getAction() != null)
			getAction().removePropertyChangeListener(_actionChangeListener);
		if (! (( LorvoriaAction )a).allowsText()) {
		  // super.setText is used because the overridden setText reads the current action, which
		  // is still the previous one, or null in the constructor.
		  putClientProperty("hideActionText", Boolean.TRUE);
      super.setText(null);
		}
		super.setAction(a);
		a.addPropertyChangeListener(_actionChangeListener);
		// Runs after super.setAction, so any mnemonic the action supplied is replaced.
		setMnemonic(-1);
    // Null when the action has no accelerator; getRegisteredKeyStrokes then returns an empty
    // array.
    _acceleratorKey = (KeyStroke) a.getValue("AcceleratorKey");
	}

	/**
	 * Sets the icon from the action, falls back to the action's name as the
	 * tool tip when it has no short description, and takes over the action's
	 * selected state.
	 */

	protected void configurePropertiesFromAction(Action a) {
		super.configurePropertiesFromAction(a);
		Icon icon = null;
		if ((icon = (Icon)a.getValue("SmallIcon")) != null)
			setIcon(icon);

		// Without a short description, use the action name as tool tip text.
		if (a.getValue(Action.SHORT_DESCRIPTION) == null)
			setToolTipText((String)a.getValue("Name"));
		if (a instanceof LorvoriaAction)
			setSelected(((LorvoriaAction)a).isSelected());
	}

  /**
   * Here we need to check that the LorvoriaAction allows text.
   * If it doesn't then we can't set the text.
   */
  public void setText(String s) {
    // Swing pushes the action's name through here, so this filter keeps icon-only buttons without
    // text.
    if (getLorvoriaAction().allowsText())
      super.setText(s);
    else
      super.setText(null);
  }

	protected void processMouseEvent(MouseEvent e) {
		super.processMouseEvent(e);
	}

	private class ActionPropertyChangeListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			String propertyName = evt.getPropertyName();
			if (propertyName.equals("selected")) {
				setSelected(Boolean.TRUE.equals(evt.getNewValue()));
			} else if (propertyName.equals("Name")) {
				String text = (String)evt.getNewValue();
				// The name becomes tool tip and text only when there is no short description.
				if (getAction().getValue(Action.SHORT_DESCRIPTION) == null)
					updateText(text);
			} else if (propertyName.equals("allowtext")) {
				// Re-applies the name; setText then keeps or drops it according to the new
				// allowsText().
				String name = (String)getAction().getValue("Name");
				String desc = (String)getAction().getValue(Action.SHORT_DESCRIPTION);
				setToolTipText(desc != null ? desc : name);
				setText(name);
			}
		}

		private void updateText(String text) {
			setToolTipText(text);
			setText(text);
		}
	}

  /**
   * The default size is only used when the action allows text.
   */

  public boolean getUseDefaultSize() {
    return getLorvoriaAction().allowsText();
  }

  private LorvoriaAction getLorvoriaAction() {
    return (LorvoriaAction) getAction();
  }

  /**
   * @return KeyStrokes to be registered.
   * (only the accelerator key stroke).
   */
  
  public KeyStroke[] getRegisteredKeyStrokes() {
    // Never null.
    return _acceleratorKey != null ? new KeyStroke[] {_acceleratorKey} : new KeyStroke[0];
  }

  /**
   * If <code>aKeyStroke</code> is the accelerator key stroke,
   * return {@link javax.swing.JComponent#WHEN_IN_FOCUSED_WINDOW} (
   * as the accelerator key is meant to work all the time).
   * 
   * @param aKeyStroke some key stroke.
   * @return {@link javax.swing.JComponent#WHEN_IN_FOCUSED_WINDOW} if
   * <code>aKeyStroke</code> is the accelerator key stroke.
   * otherwise <code>super.getConditionForKeyStroke(aKeyStroke)</code>
   * is returned.
   */
  
  public int getConditionForKeyStroke(KeyStroke aKeyStroke) {
    // With no accelerator, equals(null) is false and the default condition applies.
    if (aKeyStroke.equals(_acceleratorKey))
      return WHEN_IN_FOCUSED_WINDOW;
    
    return super.getConditionForKeyStroke(aKeyStroke);
  }
}
