/*
 * Consumer that hides the inline toolbar it is given; the table toolbar plugin runs it on its
 * toolbar when event 11 arrives.
 */
package com.lorvoria.editlive.plugins.tableToolbar;

import com.lorvoria.editlive.ephoxaction.toolbar.InlineToolbar;
import com.lorvoria.functional.function.Consumer;

final class HideToolbarOnEnd extends Consumer<InlineToolbar> {

    @Override
    public void perform(InlineToolbar toolbar) {
        toolbar.hideToolbar();
    }
}
