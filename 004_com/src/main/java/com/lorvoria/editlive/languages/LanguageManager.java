package com.lorvoria.editlive.languages;

/**
 * The locale travels as a string, not as a Locale object.
 */
public interface LanguageManager {

  /**
   * Sets the Language
   *
   * @param l the Locale to use.
   */
  public void setLocale(String l);

  /**
   * Gets the Locale.
   *
   * @return Locale
   */
  public String getLocale();
}
