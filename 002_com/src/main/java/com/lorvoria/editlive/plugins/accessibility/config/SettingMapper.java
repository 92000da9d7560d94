package com.lorvoria.editlive.plugins.accessibility.config;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.functional.function.Function;
import com.lorvoria.fn.data.either.Option;
import com.lorvoria.fn.Iterables;

import java.util.List;

/**
 * Returns the value of the first name in the list that has a non-null setting on the item, or
 * empty if none do, so list order sets priority.
 */
final class SettingMapper implements Function<ConfigItem, Option<String>> {
  private List<String> names;

  SettingMapper(List<String> names) {
    this.names = names;
  }

  @Override
  public Option<String> apply(final ConfigItem item) {
    return Iterables.firstPresent(new Function<String, Option<String>>(){
      @Override
      public Option<String> apply(String s) {
        return Option.ofNullable(item.getSetting(s));
      }},
        names);
  }
}
