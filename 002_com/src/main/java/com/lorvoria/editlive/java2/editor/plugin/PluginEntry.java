/*
 * Holds one plugin class reference with an optional name; because the constructor is private, the
 * static of method is the way to build one.
 */
package com.lorvoria.editlive.java2.editor.plugin;

import com.lorvoria.functional.function.Function;
import com.lorvoria.either.NonBlankString;
import com.lorvoria.either.Option2;

public final class PluginEntry {
    public final Option2<String> name;
    public final NonBlankString classRef;

    private PluginEntry(final Option2<String> name, final NonBlankString classRef) {
        this.name = name;
        this.classRef = classRef;
    }

    public static PluginEntry of(final Option2<String> name, final NonBlankString classRef) {
        return new PluginEntry(name, classRef);
    }

    /**
     * Untyped function that turns a NonBlankString class reference into an entry carrying the
     * stored name; any other argument type fails the cast with ClassCastException.
     */
    static final class NamedEntryFactory implements Function {
        private Option2 name;

        NamedEntryFactory(final Option2 name) {
            this.name = name;
        }

        public final Object apply(final Object o) {
            final NonBlankString classRef = (NonBlankString) o;
            return PluginEntry.of(name, classRef);
        }
    }
}
