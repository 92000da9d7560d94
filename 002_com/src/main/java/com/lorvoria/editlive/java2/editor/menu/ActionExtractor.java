/*
 * Reads the action out of capsule items, either as a reusable function or from an optional item.
 */
package com.lorvoria.editlive.java2.editor.menu;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.Function;

public final class ActionExtractor {
    public static final Function<CapsuleItem, LorvoriaAction> actionOf =
        new Function<CapsuleItem, LorvoriaAction>() {
            @Override
            public LorvoriaAction apply(CapsuleItem input) {
                return input.getAction();
            }
        };

    /**
     * Returns the item's action when the option holds one, and null when it is empty.
     */
    public static LorvoriaAction actionFrom(Option2<CapsuleItem> maybeItem) {
        return maybeItem.map(actionOf).orValue((LorvoriaAction) null);
    }
}
