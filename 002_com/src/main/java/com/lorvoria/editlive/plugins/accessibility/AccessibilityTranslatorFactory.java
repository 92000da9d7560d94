/*
 * Creates Translators whose owner is this class, so accessibility strings are looked up against
 * it.
 */
package com.lorvoria.editlive.plugins.accessibility;

import com.lorvoria.editlive.plugins.Translator;

public final class AccessibilityTranslatorFactory {

  private AccessibilityTranslatorFactory() {}

  public static Translator create() {
    return new Translator(AccessibilityTranslatorFactory.class);
  }
}
