package com.lorvoria.editlive.java2.editor.menu2;

import com.lorvoria.functional.function.Supplier;

import java.awt.Component;
import java.util.Collections;
import java.util.List;

import javax.swing.JSeparator;

/**
 * A supplier that returns {@link javax.swing.JSeparator} atomic items within a {@link java.util.List}.
 *
 */
final class SeparatorSupplier extends Supplier<List<Component>> {
    @Override
    public List<Component> get() {
        // Each call makes a new JSeparator, since one Swing component can have only one parent.
        return Collections.singletonList((Component) new JSeparator());
    }
}
