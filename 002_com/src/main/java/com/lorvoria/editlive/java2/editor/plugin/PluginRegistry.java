package com.lorvoria.editlive.java2.editor.plugin;

import com.lorvoria.functional.function.Function;

import java.util.HashMap;
import java.util.Map;

public final class PluginRegistry {

  /**
   * Keys are plugin names, and every built-in plugin is created with one. If a name repeats, the
   * later plugin replaces the earlier one in the map.
   */
  public static Map<String, PluginInfo> indexByName() {
    new PluginRegistry$2();
    final Iterable<PluginInfo> plugins = PluginRegistry$2.builtinPlugins();
    final Function<PluginInfo, String> keyOf = new Function<PluginInfo, String>() {
      public String apply(final PluginInfo plugin) {
        return (String) plugin.name.someOrDie();
      }
    };
    final Map<String, PluginInfo> index = new HashMap<String, PluginInfo>();
    for (final PluginInfo plugin : plugins) {
      index.put(keyOf.apply(plugin), plugin);
    }
    return index;
  }
}
