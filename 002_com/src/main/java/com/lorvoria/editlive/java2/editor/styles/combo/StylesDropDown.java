/*
 * Creates the styles drop-down: a decorated combo box whose cells go through an ActionCellRenderer
 * wrapping the base renderer, with the shared popup installed. Whenever its model is replaced, a
 * listener copies the model's items, drops heading entries, and sets the widest remaining action
 * as the prototype display value, so the box width follows the new content. The preferred size
 * cannot be set from outside and is instead computed and widened.
 */
package com.lorvoria.editlive.java2.editor.styles.combo;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.util.core.NullChecks;
import com.lorvoria.either.Option2;
import com.lorvoria.components.ComponentFactory;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.ListCellRenderer;

final public class StylesDropDown extends ActionComboBox {

    private StylesDropDown() { }

    public static StylesDropDown create() {
        final StylesDropDown drop = new StylesDropDown();
        ComponentFactory.decorate(drop);

        final ListCellRenderer baseRenderer = drop.getBaseRenderer();
        NullChecks.checkNotNull(baseRenderer);
        drop.setRenderer(new ActionCellRenderer(Option2.some(baseRenderer), true));

        ComboPopupInstaller.installPopup(drop);
        drop.addPropertyChangeListener("model", new PropertyChangeListener() {
            public final void propertyChange(final PropertyChangeEvent event) {
                final List<LorvoriaAction> newItems = new ArrayList<LorvoriaAction>();
                final ComboBoxModel model = drop.getModel();
                for (int i = 0; i < model.getSize(); ++i)
                    newItems.add((LorvoriaAction) model.getElementAt(i));
                drop.setPrototypeDisplayValue(
                        ComboPopupInstaller.widestAction(ComboPopupInstaller.withoutHeadings(newItems), drop.getFontMetrics(drop.getFont())));
            }
        });
        return drop;
    }

    /**
     * We don't want the preferred size of this component changing.
     */
    @Override public final void setPreferredSize(final Dimension width) {
        // Always throws, so any caller must rely on getPreferredSize alone.
        throw new IllegalStateException("Don't set the preferredSize for the StylesDropDown");
    }

    @Override public final Dimension getPreferredSize() {
        final Dimension preferredSize = super.getPreferredSize();
        // Adds 2 pixels, then applies a 100 pixel floor; e.g. 80 becomes 82 and then 100, while
        // 150 becomes 152.
        preferredSize.width += 2;
        preferredSize.width = Math.max(100, preferredSize.width);
        return preferredSize;
    }
}
