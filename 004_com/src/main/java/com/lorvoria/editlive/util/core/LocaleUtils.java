/*
 * Turns underscore-separated locale strings into Locale objects and compares them with the
 * editor's current locale from Languages. parseLocale fills missing parts from the JVM default,
 * and isBritishEnglish tries three tags through isLocale.
 */
package com.lorvoria.editlive.util.core;

import com.lorvoria.editlive.languages.Languages;

import java.util.Locale;
import java.util.StringTokenizer;

public class LocaleUtils {
  private LocaleUtils() {
  }

  public static Locale parseLocale(String sLocale) {
    Locale defaultLocale = Locale.getDefault(), locale;
    if (sLocale != null) {
      StringTokenizer parser = new StringTokenizer(sLocale, "_");
      // Example: with a default of fr_CA, "en" gives en_CA; consecutive underscores yield no empty
      // token, so "en__X" puts X in the country slot.
      String language = getNextOrDefault(parser, defaultLocale.getLanguage());
      String country = getNextOrDefault(parser, defaultLocale.getCountry());
      String variant = getNextOrDefault(parser, defaultLocale.getVariant());
      locale = new Locale(language, country, variant);
    } else {
      locale = defaultLocale;
    }
    return locale;
  }

  /** The locale a tag such as "en_AU" or "pt" names; unlike parseLocale, no part comes from the default locale. */
  public static Locale toLocale(String sLocale) {
    // A null argument makes the StringTokenizer constructor throw NullPointerException, unlike
    // parseLocale.
    StringTokenizer parser = new StringTokenizer(sLocale, "_");
    return new Locale(getNextOrDefault(parser, ""), getNextOrDefault(parser, ""), getNextOrDefault(parser, ""));
  }

  private static String getNextOrDefault(StringTokenizer tokenizer, String defaultValue) {
    String value;
    if (tokenizer.hasMoreTokens()) {
      value = tokenizer.nextToken();
    } else {
      value = defaultValue;
    }
    return value;
  }

 public static boolean isLocale(String testLocale) {
    // Because parseLocale fills gaps from the default, a tag lacking a country can match when the
    // default supplies the editor's country.
    return Languages.getLocale().equals(parseLocale(testLocale));
  }

  public static boolean isBritishEnglish() {
    String[] britishEnglishLocales = new String[] { "en_GB", "en_BR", "en_AU" };
    for (String britishEnglishLocale : britishEnglishLocales) {
      if (LocaleUtils.isLocale(britishEnglishLocale)) {
        return true;
      }
    }
    return false;
  }
}
