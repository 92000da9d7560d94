package com.lorvoria.editlive.java2.editor.plugin;

import com.lorvoria.functional.function.Function;
import com.lorvoria.either.NonBlankString;
import com.lorvoria.either.Option2;

/**
 * Fixes the name up front, so each class reference applied later becomes an entry carrying that
 * name.
 */
final class PluginEntry$1 implements Function {
    private Option2 name;

    PluginEntry$1(final Option2 name) {
        this.name = name;
    }

    public final Object apply(final Object o) {
        final NonBlankString classRef = (NonBlankString) o;
        return PluginEntry.of(name, classRef);
    }
}
