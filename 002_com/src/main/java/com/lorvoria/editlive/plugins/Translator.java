/*
 * Binds translation lookups to one owner class, so each getString call passes its key and any
 * parameters to Languages together with that class.
 */
package com.lorvoria.editlive.plugins;

import com.lorvoria.editlive.languages.Languages;

public final class Translator {

  private final Class<?> ownerClass;

  public Translator(Class<?> ownerClass) {
    this.ownerClass = ownerClass;
  }

  public final String getString(int translationKey) {
    return Languages.getString(translationKey, ownerClass);
  }

  public final String getString(int translationKey, String... params) {
    return Languages.getString(translationKey, params, ownerClass);
  }
}
