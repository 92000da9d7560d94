package com.lorvoria.editlive.java2.editor.actionhandler;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.color.ColorPopupMenu;
import com.lorvoria.editlive.java2.editor.table.TablePopupMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

/**
 *
 * Swing actions with built in context filtering.
 *
 */
public class LorvoriaAction extends AbstractAction implements Comparable {

    private static final Log log = LogFactory.getLog(LorvoriaAction.class);

    // Whether the image should override and show even when disabled.
    public static final String SHOW_WHEN_DISABLED = "showwhendisabled";

    public static final String SELECTED = "selected";

    // This is actually a boolean value that indicates whether the action needs
    // to handle a color value.
    public static final String COLOR = "color";

    // This is actually a boolean value that indicates whether the action needs
    // to handle a table grid size value.
    public static final String TABLE_WIZARD = "tablewizard";

    public static final String FONT = "fontface";

    // Indicates that this action handles foreground color.
    public static final String FOREGROUND_COLOR = "foregroundcolor";

    public static final String BACKGROUND_COLOR = "backgroundcolor";

    public static final String BORDER = "border";

    // This is a List<LorvoriaAction> containing submenu items
    public static final String SUB_ITEMS = "subitems";

    // Whether the menu item should show a check-mark or not, when it is selected.
    public static final String SHOW_CHECKMARK = "showcheckmark";

    public static final String ALLOW_TEXT = "allowtext";

    private boolean _selected;

    private List<LorvoriaAction> _cachedSubItems;

    private final List<EnabledFilter> _enabledFilters = new ArrayList<EnabledFilter>();

    private final List<ActionListener> _actionListeners = new ArrayList<ActionListener>();

    /**
     * Re-fires "enabled" with the combined state of all filters and the explicit flag, so
     * listeners never see one filter's value on its own.
     */
    private final PropertyChangeListener _enabledFilterChangeListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("enabled")) {
                firePropertyChange(evt.getPropertyName(), evt.getOldValue(), LorvoriaAction.this.isEnabled());
            }
        }
    };

    private static final long serialVersionUID = -1169688720160866073L;

    public LorvoriaAction() {
    }

    public LorvoriaAction(String name) {
        super(name);
    }

    public LorvoriaAction(String name, Icon icon) {
        super(name, icon);
    }

    public void addActionListener(ActionListener listener) {
        _actionListeners.add(listener);
    }


    public void removeActionListener(ActionListener listener) {
        _actionListeners.remove(listener);
    }

    public List<ActionListener> getActionListeners() {
        return Collections.unmodifiableList(_actionListeners);
    }

    /**
     * This may be called multiple times with the same filter.
     *
     */
    public void addEnabledFilter(EnabledFilter filter) {
        // The listener is registered before the filter is added, so a change during the add is
        // already forwarded. The explicit flag stands in for the old value, so an event fires only
        // when a filter turns off an action whose own flag is true.
        filter.addPropertyChangeListener(_enabledFilterChangeListener);
        _enabledFilters.add(filter);
        firePropertyChange("enabled", super.isEnabled(), isEnabled());
    }

    /**
     *
     * @return an unmodifiable list of EnabledFilters associated with this
     * action.
     */
    public List<EnabledFilter> getEnabledFilters() {
        return Collections.unmodifiableList(_enabledFilters);
    }

    /**
     * Every filter must agree and then the explicit flag decides. With no filters the result is
     * just the flag.
     */
    public boolean isEnabled() {
        for (EnabledFilter _enabledFilter : _enabledFilters) {
            if (!_enabledFilter.isEnabled()) return false;
        }
        // Finally, do we have an explicity value set?
        return super.isEnabled();
    }

    public void actionPerformed(ActionEvent e) {
        for (ActionListener _actionListener : _actionListeners) {
            _actionListener.actionPerformed(e);
        }
    }

    public boolean isSelected() {
        return _selected;
    }

    /**
     * AbstractAction drops the event when old and new values are equal, so re-setting the same
     * state notifies no one.
     */
    public void setSelected(boolean selected) {
        boolean oldSelected = isSelected();
        this._selected = selected;
        firePropertyChange(SELECTED, oldSelected, isSelected());
    }

    /**
     * A null result is not cached, so createStaticSubItems runs again on every call until it
     * returns a list or setSubItems is used.
     */
    public List<LorvoriaAction> getSubItems() {
        if (_cachedSubItems == null) {
            _cachedSubItems = createStaticSubItems();
        }
        return _cachedSubItems;
    }

    /**
     *
     * @return The sub-menu items, for static sub-menus.
     * Return null to indicate that this menu has a dynamic set of sub-items.
     * The method is called and cached the first time the sub-items are accessed.
     */
    protected List<LorvoriaAction> createStaticSubItems() {
        return null;
    }

    public void setSubItems(List<LorvoriaAction> subItems) {
        // The list is copied, so later changes to the caller's list do not reach the menu.
        _cachedSubItems = new ArrayList<LorvoriaAction>(subItems);
    }

    /**
     * Ordering, equality and hashCode all rest on NAME. Two actions with the same name are equal,
     * and NAME must be set before any of them is used.
     */
    public String toString() {
        return (String) getValue(NAME);
    }

    public int compareTo(LorvoriaAction o) {
        return this.toString().compareTo(o.toString());
    }

    public boolean equals(Object obj) {
        return obj instanceof LorvoriaAction && compareTo((LorvoriaAction)obj) == 0;
    }

    public int hashCode() {
        return getValue(NAME).hashCode();
    }

    public boolean hasSubItems() {
        return getSubItems() != null;
    }

    public javax.swing.JPopupMenu getPopupMenu() {
        if (Boolean.TRUE.equals(getValue(COLOR))) {
            return new ColorPopupMenu(this);
        } else if (Boolean.TRUE.equals(getValue(TABLE_WIZARD))) {
            return new TablePopupMenu(this);
        }
        return null;
    }

    public boolean allowsText() {
        return Boolean.TRUE.equals(getValue(ALLOW_TEXT));
    }

    public void setMnemonicFromName() {
        final String description = (String) this.getValue(Action.NAME);
        setMnemonicFromString(description);
    }

    public void setMnemonicFromString(final String description) {
        final Object existingMnemonic = this.getValue(Action.MNEMONIC_KEY);
        // Does nothing on a null or empty description or when a mnemonic already exists, so an
        // explicit mnemonic is never overwritten.
        if (!(description == null || "".equals(description) || existingMnemonic != null)) {
            final Object newMnemonicKey = getMnemonicFromString(description);
            if (newMnemonicKey != null) {
                this.putValue(Action.MNEMONIC_KEY, newMnemonicKey);
            }
        }
    }

    /**
     * The first character that maps to a KeyEvent constant wins. For "&Bold", '&' has no VK_ field
     * and is skipped, and 'B' gives VK_B. Returns null if no character maps.
     */
    static Object getMnemonicFromString(final String description) {
        // Process by request order
        for (int i = 0; i < description.length(); i++) {
            final char candidate = description.charAt(i);
            final Object newMnemonicKey = getMnemonicFromChar(candidate);
            if (newMnemonicKey != null) return newMnemonicKey;
        }
        return null;
    }

    static Object getMnemonicFromChar(final char mnemonic) {
        try {
            final String field = "VK_" + Character.toUpperCase(mnemonic);
            // Characters with no matching VK_ field make getField throw, and the catch below turns
            // that into null.
            final Field keyField = KeyEvent.class.getField(field);
            if (keyField == null) return null;
            return keyField.get(null);
        } catch (Exception e) {
            log.trace("Failed to parse mnemonic: " + mnemonic);
            return null;
        }
    }

    /**
     * Raw Comparable entry point. Anything other than an LorvoriaAction throws ClassCastException.
     */
    public int compareTo(Object o) {
        return compareTo((LorvoriaAction) o);
    }
}
