package com.lorvoria.editlive.languages;

/**
 * Delegates to the static state in Languages, so every instance shares one locale setting.
 */
public class DefaultLanguageManager implements LanguageManager {

  public DefaultLanguageManager() {
  }

  /**
   * Sets the language
   *
   * @param l the language to use.
   */
  public void setLocale(String l) {
    Languages.setLocale(l);
  }

  /**
   * Gets the language.
   *
   * @return the language
   */
  public String getLocale() {
    return Languages.getLocale().toString();
  }
}
