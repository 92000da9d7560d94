package com.lorvoria.editlive.java2.editor.menu2;

import com.lorvoria.editlive.java2.editor.menu.CapsuleItem;
import com.lorvoria.functional.function.Function;

import java.awt.Component;

/**
 * A function that converts a {@link com.lorvoria.editlive.java2.editor.menu.CapsuleItem} into a
 * menu component.
 *
 */
final class LabelFunction implements Function<CapsuleItem, Component> {
    @Override
    public Component apply(final CapsuleItem capsuleItem) {
        // Each call builds a new menu component from the capsule item.
        return capsuleItem.createMenuItem();
    }
}
