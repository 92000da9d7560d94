/*
 * Shows a LorvoriaAction as a combo box. Setting the action installs a
 * LorvoriaActionComboBoxModel, so the items and the selection both come from the action's
 * sub-items. Actions whose "border" value is TRUE become style combos: they are tagged for
 * LorvoriaBasicComboPopup, use the style renderer, ignore preferred sizes set from outside, and
 * take their width from the longest non-heading item name. The constructor's order matters because
 * setUIForPlatform reads the style flag and the popup code reads the client property. Both must
 * therefore be set before the UI is chosen.
 */
package com.lorvoria.editlive.java2.editor.ui.toolbar.combobox;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.actionhandler.actions.LorvoriaCustomDropdownAction;
import com.lorvoria.editlive.java2.editor.styles.StyleComboRenderer;
import com.lorvoria.editlive.java2.editor.ui.toolbar.FaceComboBoxRenderer;
import com.lorvoria.editlive.util.core.VersionUtils;
import com.lorvoria.uitoolkit.JComponentFactory;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;

public class PopulatingComboBox extends JComboBox {

    private static final int STYLE_COMBO_WIDTH_PADDING = 2;

    /**
     * Set only in the constructor and never cleared, so it holds for the combo's whole life.
     */
    private boolean _styleComboBox;
    
    private final boolean _useCapsuleStyle;

    public PopulatingComboBox(LorvoriaAction action, boolean useCapsuleStyle) {
        this._useCapsuleStyle = useCapsuleStyle;
        
        // setAction calls configurePropertiesFromAction, which installs the
        // LorvoriaActionComboBoxModel. updateItems and the later casts of getModel() depend on that
        // happening here first.
        setAction(action);

        action.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                final String propertyName = evt.getPropertyName();
                // Clears JComboBox's remembered last selection, so the combo stops holding a
                // reference to an item of the action.
                if (propertyName.equals("cleanup")) selectedItemReminder = null;
            }
        });

        // Fires contentsChanged so the listeners read the action's current sub-items.
        updateItems();

        JComponentFactory.setComponentOrientation(this);

        // Actions with "border" set to TRUE become style combos. They are tagged for
        // LorvoriaBasicComboPopup, use the style renderer, and are sized from their longest name.
        if (Boolean.TRUE.equals(action.getValue("border"))) {
            // Set before setUIForPlatform so that ModernComboBoxUI sees the tag when it builds its
            // popup.
            putClientProperty(LorvoriaBasicComboPopup.IS_STYLE_COMBO, Boolean.TRUE);
            _styleComboBox = true;
            setRenderer(new StyleComboRenderer(this));

            // On the Aqua look and feel, give the combo popup menu a grid layout.
            final String currentLAFName = UIManager.getLookAndFeel().getName().toLowerCase();
            // Reaches the popup through the accessible children and changes it only when the first
            // child really is a JPopupMenu.
            if (currentLAFName.contains("aqua")
            && getUI().getAccessibleChildrenCount(this) > 0
            && (getUI().getAccessibleChild(this, 0) instanceof JPopupMenu)) {
                final JPopupMenu popup = (JPopupMenu)getUI().getAccessibleChild(this, 0);
                popup.setLayout(new GridLayout());
            }
        } else setRenderer(new FaceComboBoxRenderer());

        setUIForPlatform();

        if (action instanceof LorvoriaCustomDropdownAction) JComponentFactory.setCustomComboPrefSize(this);
        else JComponentFactory.setComboPrefSize(this);
    }

    /**
     * A capsule combo on Windows is kept 20 pixels high and centred in the space it gets. For
     * example, y 0 with h 26 becomes y 3 with h 20, and h 16 moves y up by 2.
     */
    public void reshape(int x, int y, int w, int h) {
        if (_useCapsuleStyle && VersionUtils.IS_WINDOWS) {
            int intendedHeight = 20;
            y += (h - intendedHeight)/2;
            h = intendedHeight;
        }
        super.reshape(x, y, w, h);
    }
    
    /**
     * Runs on every setAction call, so each new action gets a new model and the old model stops
     * being used. The action has to be a LorvoriaAction, or the cast fails.
     */
    protected void configurePropertiesFromAction(Action a) {
        super.configurePropertiesFromAction(a);
        setModel(new LorvoriaActionComboBoxModel((LorvoriaAction)a));

        // fall back to the action's name as the tooltip
        if (a.getValue(Action.SHORT_DESCRIPTION) == null) setToolTipText((String)a.getValue(Action.NAME));
    }

    public void updateItems() {
        ((LorvoriaActionComboBoxModel)getModel()).reloadItems();
    }

    /**
     * A style combo drops any preferred size set from outside, including one set while it is being
     * built, because its width comes from getPreferredSize.
     */
    public void setPreferredSize(Dimension preferredSize) {
        if (!_styleComboBox) super.setPreferredSize(preferredSize);
    }

    public Dimension getPreferredSize() {
        if (_styleComboBox) {
            // The prototype is worked out once, on first use. If no non-heading item exists,
            // findLongestAction returns null and the search runs again on the next call.
            if (getPrototypeDisplayValue() == null) setPrototypeDisplayValue(findLongestAction(getNonHeadingActions()));
        }
        final Dimension size = super.getPreferredSize();
        // Padding is added to the measured size. For example, a width of 120 becomes 122.
        if (_styleComboBox) size.width += STYLE_COMBO_WIDTH_PADDING;
        return size;
    }

    /** @return the element in the list that has the largest visual width */
    private Object findLongestAction(List actions) {
        // Starting at 0 with a strict comparison means that ties keep the first item, names with
        // zero width are never chosen, and an empty list returns null.
        int maxLength = 0;
        final Font comboFont = getFont();
        final FontMetrics fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(comboFont);
        Object prototypeAction = null;
        for (Object o : actions) {
            final LorvoriaAction candidate = (LorvoriaAction)o;
            final String candidateTitle = (String)candidate.getValue(Action.NAME);
            final int stringWidth = fontMetrics.stringWidth(candidateTitle);
            if (stringWidth > maxLength) {
                maxLength = stringWidth;
                prototypeAction = candidate;
            }
        }
        return prototypeAction;
    }

    /** @return all the subactions found in this combobox's model, excluding heading subactions */
    private List getNonHeadingActions() {
        final List actions = new ArrayList();
        final LorvoriaActionComboBoxModel model = (LorvoriaActionComboBoxModel)getModel();
        final List items = model.getSubItems();
        for (Object item : items) {
            LorvoriaAction action = (LorvoriaAction)item;
            // Skips null entries and any item that has a value, of any kind, for IS_STYLE_HEADING.
            if (action != null && action.getValue("IS_STYLE_HEADING") == null) actions.add(action);
        }
        return actions;
    }

    private void setUIForPlatform() {
        // The capsule style on Windows wins over the style-combo UIs. A style combo under any look
        // and feel other than metal, cde/motif or windows keeps its current UI.
        if (VersionUtils.IS_WINDOWS && _useCapsuleStyle) {
            setUI(new ModernComboBoxUI());
        }
        else if (_styleComboBox) {
            if (UIManager.getLookAndFeel().getName().equalsIgnoreCase("metal"))
                setUI(new LorvoriaMetalComboBoxUI());
            else if (UIManager.getLookAndFeel().getName().equalsIgnoreCase("cde/motif"))
                setUI(new LorvoriaMotifComboBoxUI());
            else if (UIManager.getLookAndFeel().getName().equalsIgnoreCase("windows"))
                setUI(new LorvoriaWindowsComboBoxUI());
        }
    }
}
