package com.lorvoria.editlive.java2.editor.plugin;

import com.lorvoria.either.NonBlankString;
import com.lorvoria.either.Option2;

/**
 * Immutable pair of an optional plugin name and the class to load. Both fields are final and
 * public.
 */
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
}
