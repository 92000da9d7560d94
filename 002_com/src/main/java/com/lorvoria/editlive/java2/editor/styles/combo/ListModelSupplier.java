/*
 * Supplies a fresh DefaultComboBoxModel holding the given actions in order;
 * StyleComboFactory.buildModel uses it when no current value is given.
 */
package com.lorvoria.editlive.java2.editor.styles.combo;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.Supplier;

import java.util.List;

import javax.swing.DefaultComboBoxModel;

final class ListModelSupplier extends Supplier<DefaultComboBoxModel> {
    private List actions;

    ListModelSupplier(final List actions) {
        this.actions = actions;
    }

    @Override
    public final DefaultComboBoxModel get() {
        // The array constructor copies the items and selects the first one, so later changes to
        // the list do not reach the model.
        final DefaultComboBoxModel model = new DefaultComboBoxModel(actions.toArray());
        for (final LorvoriaAction action : Option2.<LorvoriaAction>none())
            model.setSelectedItem(action);
        return model;
    }
}
