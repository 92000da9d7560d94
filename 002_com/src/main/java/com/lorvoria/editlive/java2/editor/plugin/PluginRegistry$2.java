package com.lorvoria.editlive.java2.editor.plugin;

import com.lorvoria.h.combinators.Lists;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.either.NonBlankString;
import com.lorvoria.either.Option2;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * The fixed set of built-in plugins, all in BACKGROUND mode. get() builds a new list on every
 * call.
 */
final class PluginRegistry$2 extends Supplier {
    /**
     * Names must stay unique because indexByName keys on them. Arrays.asList gives a fixed-size
     * list, so add and remove throw.
     */
    public static List<PluginInfo> builtinPlugins() {
        return Arrays.asList(
                backgroundPlugin("imageEditor",
                        toEntries("com.lorvoria.editlive.plugins.imageEditor.ImageEditor")),
                backgroundPlugin("accessibility",
                        toEntries("com.lorvoria.editlive.plugins.accessibility.InlineAccessibility",
                                "com.lorvoria.editlive.plugins.accessibility.AccessibilityReportPlugin")),
                backgroundPlugin("tableToolbar",
                        toEntries("com.lorvoria.editlive.plugins.tableToolbar.TableToolbarPlugin")),
                backgroundPlugin("BrokenHyperlinkReport",
                        toEntries("com.lorvoria.editlive.plugins.linkchecker.LinkChecker")),
                backgroundPlugin("autoSave",
                        toEntries("com.lorvoria.editlive.plugins.autoSave.AutoSave")),
                backgroundPlugin("commenting",
                        toEntries("com.lorvoria.editlive.plugins.commenting.CommentingPlugin")),
                backgroundPlugin("templateBrowser",
                        toEntries("com.lorvoria.editlive.plugins.templateBrowser.TemplateBrowser")),
                backgroundPlugin("autolink",
                        toEntries("com.lorvoria.editlive.plugins.autolink.Autolink")),
                backgroundPlugin("rtfpaste",
                        toEntries("com.lorvoria.editlive.plugins.rtfpaste.RtfPaste")),
                backgroundPlugin("spelling",
                        toEntries("com.lorvoria.editlive.plugins.spelling.WintertreeSpellingPlugin")));
    }

    private static PluginInfo backgroundPlugin(final String name, final List<PluginEntry> entries) {
        return PluginInfo.create(name, LoadMode.BACKGROUND, entries);
    }

    /**
     * Each class name becomes an unnamed entry. Names must be non-blank, which every literal above
     * is.
     */
    private static List<PluginEntry> toEntries(final String... classNames) {
        final List<String> names = Arrays.asList(classNames);
        final Function<String, PluginEntry> fun = new Function<String, PluginEntry>() {
            public PluginEntry apply(final String s) {
                final NonBlankString classRef = (NonBlankString) NonBlankString.of(s).someOrDie();
                return PluginEntry.of(Option2.none(), classRef);
            }
        };
        return Lists.mapCollection((Function) fun, (Collection) names);
    }

    public final Object get() {
        return builtinPlugins();
    }
}
