/*
 * Builds a fixed, read-only lookup from locales to the editor's language codes, built once when
 * the class loads: the private helper parses each locale string and pairs it with a code, and the
 * list of pairs becomes the wrapped map.
 */
package com.lorvoria.editlive.util;

import com.lorvoria.editlive.util.core.LocaleUtils;
import com.lorvoria.h.c.a.Pair;
import com.lorvoria.h.j.MapUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

public final class LanguageCodes {
  /**
   * Keys are parsed Locale objects, so "pt" and "pt_PT" stay distinct keys with different codes,
   * while three English regions share one code.
   */
  private static Pair<Locale, String> localeEntry(String locale, String code) {
    return Pair.of(LocaleUtils.parseLocale(locale), code);
  }

  /**
   * This map maps locales to the editor's language codes.
   */
  public static final Map<Locale, String> localeCodes = Collections.unmodifiableMap(MapUtil.<Locale, String>toMap(Arrays.asList(
      localeEntry("da", "da"),
      localeEntry("de", "ge"),
      localeEntry("en_AU", "en_br"),
      localeEntry("en_BR", "en_br"),
      localeEntry("en_GB", "en_br"),
      localeEntry("es", "sp"),
      localeEntry("fi", "fi"),
      localeEntry("fr", "fr"),
      localeEntry("it", "it"),
      localeEntry("nb", "no"),
      localeEntry("nl", "du"),
      localeEntry("pt", "pb"),
      localeEntry("pt_PT", "po"),
      localeEntry("sv", "sw")
  )));
}
