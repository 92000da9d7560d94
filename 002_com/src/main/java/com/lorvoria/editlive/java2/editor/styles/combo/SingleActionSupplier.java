/*
 * Builds a model for a value that matches none of the actions. A new action is created for the
 * value, placed first ahead of the mapper's actions, and selected. ValueMapper uses it as the
 * fallback when its search finds nothing.
 */
package com.lorvoria.editlive.java2.editor.styles.combo;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.fn.Concatenation;
import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.Supplier;

import java.util.Collections;
import java.util.List;

import javax.swing.DefaultComboBoxModel;

final class SingleActionSupplier extends Supplier<DefaultComboBoxModel> {
    private ValueMapper outer;
    private String value;

    SingleActionSupplier(final ValueMapper outer, final String value) {
        this.outer = outer;
        this.value = value;
    }

    public final DefaultComboBoxModel get() {
        // The value is passed as both arguments to createAction, the same way
        // StyleComboFactory.getSubItems builds the heading item for a tag.
        final LorvoriaAction noneAction = outer.factory.actions.createAction(value, value );
        final List actions = Concatenation.concat(Collections.singletonList(noneAction), outer.actions);

        final DefaultComboBoxModel model = new DefaultComboBoxModel(actions.toArray());
        for (final LorvoriaAction action : Option2.some(noneAction))
            model.setSelectedItem(action);
        return model;
    }
}
