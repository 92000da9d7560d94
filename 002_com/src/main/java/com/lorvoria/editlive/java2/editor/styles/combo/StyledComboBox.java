package com.lorvoria.editlive.java2.editor.styles.combo;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.settings.EditorConfig;
import com.lorvoria.components.ComponentFactory;
import com.lorvoria.swing.tooltip.TooltipComboBox;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.ListCellRenderer;

/**
 * Toolbar combo box bound to an LorvoriaAction. In compact mode it uses the bare UI and a fixed 20px
 * height.
 */
final public class StyledComboBox extends TooltipComboBox {

    private final EditorConfig config;

    public StyledComboBox(final LorvoriaAction action, final EditorConfig config, final ListCellRenderer renderer) {

        this.config = config;
        // Must run before the model cast below: configurePropertiesFromAction installs the
        // ActionComboBoxModel.
        setAction(action);

        action.addPropertyChangeListener(new PropertyChangeListener() {

            public final void propertyChange(final PropertyChangeEvent propertyChangeEvent) {

                if ("cleanup".equals(propertyChangeEvent.getPropertyName())) {

                    // Clearing JComboBox's remembered selection makes the next selection fire a
                    // change, even when it matches the previous item.
                    selectedItemReminder = null;
                }
            }
        });

        ((ActionComboBoxModel)getModel()).fireContentsChanged();
        // The initial refresh above loads the current sub-items before the renderer and UI are
        // installed.
        ComponentFactory.decorate(this);

        setRenderer(renderer);
        if (config.compact) setUI(StyledComboBoxUI.create(RendererStyle.Bare));
        // Runs after setUI, which builds a new popup through createPopup.
        ComboPopupInstaller.installPopup(this);
    }

    @Override public final void setBounds(int x, int y, int width, int height) {
        if (config.compact) {
            // Centre a 20px high component vertically within the given bounds.
            y = Math.max(y + (height - 20) / 2, 0);
            // For example, y=5 and height=30 become y=10 and height=20. A height under 20 can push
            // y up, so it is clamped at 0.
            height = 20;
        }

        super.setBounds(x, y, width, height);
    }

    @Override protected final void configurePropertiesFromAction(final Action action) {
        super.configurePropertiesFromAction(action);

        // The given action must be an LorvoriaAction. Each new action replaces the model.
        setModel(new ActionComboBoxModel((LorvoriaAction)action));
        setToolTipText((String)action.getValue(LorvoriaAction.NAME));
    }
}
