/*
 * Turns a config item into an optional string by looking up the item's setting under each given
 * name in turn.
 */
package com.lorvoria.editlive.plugins.accessibility.config;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.functional.function.Function;
import com.lorvoria.either.Option2;
import com.lorvoria.fn.Iterables;

import java.util.List;

final class SettingMapper implements Function<ConfigItem, Option2<String>> {
  private List<String> names;

  SettingMapper(List<String> names) {
    this.names = names;
  }

  @Override
  public Option2<String> apply(final ConfigItem item) {
    return Iterables.firstPresent(new Function<String, Option2<String>>(){
      @Override
      public Option2<String> apply(String s) {
        // ofNullable makes a missing setting an empty option rather than a present null.
        return Option2.ofNullable(item.getSetting(s));
      }},
        names);
  }
}
