/*
 * Declares the built-in plugins and indexes them by name. indexByName gets the list from
 * BuiltinPlugins, keys each PluginInfo on its name through someOrDie and fills a new HashMap on
 * every call. Each built-in uses background load mode, and each of its class name strings becomes
 * a PluginEntry with no name.
 */
package com.lorvoria.editlive.java2.editor.plugin;

import com.lorvoria.h.combinators.Lists;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.either.NonBlankString;
import com.lorvoria.either.Option2;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PluginRegistry {

  public static Map<String, PluginInfo> indexByName() {
    new BuiltinPlugins();
    final Iterable<PluginInfo> plugins = BuiltinPlugins.builtinPlugins();
    final Function<PluginInfo, String> keyOf = new Function<PluginInfo, String>() {
      public String apply(final PluginInfo plugin) {
        // Every built-in is made through the String create overload, which wraps the name in some,
        // so a name is present here.
        return plugin.name.someOrDie();
      }
    };
    final Map<String, PluginInfo> index = new HashMap<String, PluginInfo>();
    for (final PluginInfo plugin : plugins) {
      // A repeated name would replace the earlier entry; the names declared below are all
      // distinct.
      index.put(keyOf.apply(plugin), plugin);
    }
    return index;
  }

  static final class BuiltinPlugins extends Supplier {
    public static List<PluginInfo> builtinPlugins() {
      // There are ten plugins, and accessibility is the only one with two classes. Arrays.asList
      // gives a fixed-size list, and a new one is built on each call.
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

    /**
     * All built-ins go through here, so none of them uses immediate or lazy mode.
     */
    private static PluginInfo backgroundPlugin(final String name, final List<PluginEntry> entries) {
      return PluginInfo.create(name, LoadMode.BACKGROUND, entries);
    }

    private static List<PluginEntry> toEntries(final String... classNames) {
      final List<String> names = Arrays.asList(classNames);
      final Function<String, PluginEntry> fun = new Function<String, PluginEntry>() {
        public PluginEntry apply(final String s) {
          // The literal class names passed in are all non-blank, so someOrDie yields a value for
          // each.
          final NonBlankString classRef = NonBlankString.of(s).someOrDie();
          return PluginEntry.of(Option2.none(), classRef);
        }
      };
      return Lists.mapCollection((Function) fun, (Collection) names);
    }

    /**
     * Supplier view of builtinPlugins that returns a freshly built list each time.
     */
    public final Object get() {
      return builtinPlugins();
    }
  }
}
