/*
 * Consumer that receives the chosen ListPreset and applies it to the owning callback's pane. It
 * sets the list type first, using the result's list style and numbering, and then applies the
 * result's item style. It reads both the ListResult and the pane through its ListApplyAction
 * parent.
 */
package com.lorvoria.editlive.java2.editor.actions;

import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.lists.ListPreset;
import com.lorvoria.editlive.java2.editor.lists.ListUtils;
import com.lorvoria.functional.function.Consumer;
import com.lorvoria.either.Option2;

final class ListApplyCallback extends Consumer {
    private DocumentModifier modifier;
    private ListApplyAction parent;

    ListApplyCallback(ListApplyAction parent, DocumentModifier modifier) {
        this.parent = parent;
        this.modifier = modifier;
    }

    @Override
    public final void perform(final Object listPresetO) {
        final ListPreset preset = (ListPreset)listPresetO;
        // fold turns the list style into an Option2: the first case becomes some of its value and
        // the other becomes none.
        ListUtils.applyListType(modifier,
                parent.owner.pane, preset,
                parent.list.listStyle.fold(Option2.someFunction(),
                        Option2.constantNoneFunction()),
                parent.list.numbering.value());
        ListUtils.applyItemStyle(modifier, parent.owner.pane,
                parent.owner.pane.getEditorDocument(),
                parent.list.itemStyle);
    }
}
