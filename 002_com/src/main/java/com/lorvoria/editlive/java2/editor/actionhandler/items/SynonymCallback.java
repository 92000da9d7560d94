/*
 * A Consumer that, given a menu item, wraps the item's action in a SynonymAction, names it with a
 * fixed label and appends it to a shared list of actions. ThesaurusAction uses it to add a closing
 * entry after its synonym entries.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.items;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.menu.CapsuleItem;
import com.lorvoria.functional.function.Consumer;

import java.util.List;

import javax.swing.Action;

final class SynonymCallback extends Consumer<CapsuleItem> {
    private String label;
    private List<LorvoriaAction> target;

    /**
     * The list is stored, not copied, so perform adds to the caller's list.
     */
    SynonymCallback(String label, List<LorvoriaAction> target) {
        this.label = label;
        this.target = target;
    }

    @Override
    public final void perform(final CapsuleItem item)
    {
        final SynonymAction synAct = new SynonymAction(item.getAction());
        // The label overrides NAME on the wrapper only; the wrapped item's action keeps its own
        // name.
        synAct.putValue(Action.NAME, label);
        target.add(synAct);
    }
}
