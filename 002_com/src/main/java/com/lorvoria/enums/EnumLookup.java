/*
 * Finds enum constants by their label, ignoring case, and returns Option2 none when no constant
 * matches.
 */
package com.lorvoria.enums;

import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.Function;

/**
 * Lookup for labeled enums.
 */
public final class EnumLookup {

  public static <T extends Enum<T> & Labeled> T lookupOrDefault(final Class<T> theEnum, String key, T defaultValue) {
    return lookup(theEnum, key).orValue(defaultValue);
  }

  public static <T extends Enum<T> & Labeled> Function<String, Option2<T>> lookupFunction(final Class<T> theEnum) {
    return new Function<String, Option2<T>>() {
      public Option2<T> apply(String key) {
        return lookup(theEnum, key);
      }
    };
  }

  /**
   * A null key gives none without scanning. Otherwise constants are checked in declaration order
   * and the first label match wins, so constants labelled "A" and "a" always resolve to the
   * earlier one.
   */
  public static <T extends Enum<T> & Labeled> Option2<T> lookup(final Class<T> theEnum, String key) {
    if (key == null)
      return Option2.none();

    for (T e: theEnum.getEnumConstants()) {
      if (e.getLabel().equalsIgnoreCase(key)) {
        return Option2.some(e);
      }
    }

    return Option2.none();
  }
}
