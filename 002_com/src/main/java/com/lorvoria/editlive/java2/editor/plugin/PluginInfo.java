/*
 * Describes one plugin by optional name, load mode, entries, class references and DOM nodes in
 * public final fields, built only through the two create factories.
 */
package com.lorvoria.editlive.java2.editor.plugin;

import com.lorvoria.either.NonBlankString;
import com.lorvoria.either.Option2;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;

public final class PluginInfo {
    public final Option2<String> name;
    public final LoadMode mode;
    public final List<PluginEntry> entries;
    public final List<NonBlankString> classRefs;
    public final List<Node> nodes;

    private PluginInfo(final Option2<String> name, final LoadMode mode, final List<PluginEntry> entries, final List<NonBlankString> classRefs, final List<Node> nodes) {
        this.name = name;
        this.mode = mode;
        this.entries = entries;
        this.classRefs = classRefs;
        this.nodes = nodes;
    }

    public static PluginInfo create(final Option2<String> name, final LoadMode mode, final List<PluginEntry> entries, final List<NonBlankString> classRefs, final List<Node> nodes) {
        return new PluginInfo(name, mode, entries, classRefs, nodes);
    }

    /**
     * Wraps the name with Option2.some and passes Collections.emptyList for class references and
     * nodes; those lists are immutable, so adding to them throws UnsupportedOperationException.
     */
    public static PluginInfo create(final String name, final LoadMode mode, final List<PluginEntry> entries) {
        return create(Option2.some(name), mode, entries, Collections.emptyList(), Collections.emptyList());
    }
}
