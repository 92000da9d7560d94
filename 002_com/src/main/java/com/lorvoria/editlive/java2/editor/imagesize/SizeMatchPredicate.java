/*
 * Tests whether a menu entry's width equals the stored width by value; a null stored width never
 * matches.
 */
package com.lorvoria.editlive.java2.editor.imagesize;

import com.lorvoria.functional.function.Function;

final class SizeMatchPredicate implements Function<MenuEntry, Boolean> {

    private Integer width;

    SizeMatchPredicate(Integer width) {
        this.width = width;
    }

    @Override
    public final Boolean apply(MenuEntry item) {
        return item.width.equals(this.width);
    }
}
