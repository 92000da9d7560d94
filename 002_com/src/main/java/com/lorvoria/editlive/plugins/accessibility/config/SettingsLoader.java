/*
 * Reads the accessibilityChecks child of a config item and builds a ConfigSettings from it. Two
 * static tables map each issue kind and each standard to the setting names it may appear under.
 * For every entry, lookupSettings reads a setting under those names and parses it into a TriState.
 * The resulting optional values are then combined into the final lists.
 */
package com.lorvoria.editlive.plugins.accessibility.config;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.plugins.accessibility.types.IssueKind;
import com.lorvoria.editlive.plugins.accessibility.types.Standard;
import com.lorvoria.enums.EnumLookup;
import com.lorvoria.functional.Lists;
import com.lorvoria.functional.function.Function;
import com.lorvoria.either.Option2;
import com.lorvoria.either.Pair;
import com.lorvoria.fn.OptionLists;

import java.util.Collections;
import java.util.List;

public final class SettingsLoader {

  private static final List<Pair<IssueKind, List<String>>> errorTypeNames = Lists.listOf(
      Pair.of(IssueKind.MANUAL, Collections.singletonList("manual")),
      Pair.of(IssueKind.ERROR, Collections.singletonList("errors")),
      Pair.of(IssueKind.WARNING, Collections.singletonList("warnings")));

  /**
   * WCAG_2_A is listed with WCAG1 as a second name, and WCAG_2_AA with WCAG2, so older names can
   * also be read.
   */
  private static final List<Pair<Standard, List<String>>> standardTypeNames = Lists.listOf(
      Pair.of(Standard.WCAG_2_A, Lists.listOf("WCAG2A", "WCAG1")),
      Pair.of(Standard.WCAG_2_AA, Lists.listOf("WCAG2AA", "WCAG2")),
      Pair.of(Standard.SECTION_508, Collections.singletonList("section508")));

  public static ConfigSettings load(ConfigItem accessibilityConfigItem) {
    // With no "accessibilityChecks" child the option is empty, so every lookup below comes back
    // empty.
    final Option2<ConfigItem> settings =
        Option2.ofNullable(accessibilityConfigItem.getFirstChildItem("accessibilityChecks"));

    final List<Pair<IssueKind, TriState>> errorTypes = lookupSettings(settings, errorTypeNames);

    final List<Pair<Standard, TriState>> standards = lookupSettings(settings, standardTypeNames);

    return ConfigSettings.create(errorTypes, standards);
  }

  /**
   * mapSecond keeps each key and replaces its name list with an optional TriState. That option is
   * empty when the child item is absent, when no named setting is present, or when the setting's
   * text does not parse as a TriState. Each bind runs only when the step before it produced a
   * value.
   */
  private static <T> List<Pair<T, TriState>> lookupSettings(
      final Option2<ConfigItem> settings, List<Pair<T, List<String>>> pairs) {
    final List<Pair<T, Option2<TriState>>> result =
        com.lorvoria.fn.Lists.mapSecond(
            pairs,
            new Function<List<String>, Option2<TriState>>() {
              @Override
              public Option2<TriState> apply(List<String> names) {
                return settings
                    .bind(new SettingMapper(names))
                    .bind(EnumLookup.lookupFunction(TriState.class));
              }
            });

    return OptionLists.distributePairs(result);
  }
}
