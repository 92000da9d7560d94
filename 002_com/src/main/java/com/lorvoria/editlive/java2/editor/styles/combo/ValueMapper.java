/*
 * Turns a current value into a combo box model over a fixed action list. It searches the actions
 * with ValuePredicate. On a match it builds a model over the whole list with that action selected;
 * otherwise SingleActionSupplier adds and selects a new action for the value. The factory and
 * actions fields are package-visible for that supplier.
 */
package com.lorvoria.editlive.java2.editor.styles.combo;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.fn.Iterables;
import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.Function;

import java.util.List;

import javax.swing.DefaultComboBoxModel;

final class ValueMapper implements Function<String, DefaultComboBoxModel> {
    final List actions;
    final StyleComboFactory factory;

    ValueMapper(final StyleComboFactory factory, final List actions) {
        this.factory = factory;
        this.actions = actions;
    }

    public final DefaultComboBoxModel apply(final String value) {
        // The search result, which is empty when no action carries this value.
        final Option2<LorvoriaAction> selected = Iterables.find(new ValuePredicate(value), actions);

        final Function<LorvoriaAction, DefaultComboBoxModel> selectExisting = new Function<LorvoriaAction, DefaultComboBoxModel>() {

            private ValueMapper outer = ValueMapper.this;

            public final DefaultComboBoxModel apply(final LorvoriaAction onlyAction) {
                // The model holds every action, not only the match, and the match is then selected
                // in place of the array constructor's default first item.
                final DefaultComboBoxModel model = new DefaultComboBoxModel(outer.actions.toArray());
                //there's this slightly awkward foreach syntax, but it's just here for side-effects
                for (final LorvoriaAction action : Option2.some(onlyAction))
                    model.setSelectedItem(action);
                return model;
            }
        };

        return selected.foldOrSupplied(selectExisting, new SingleActionSupplier(this, value));
    }
}
