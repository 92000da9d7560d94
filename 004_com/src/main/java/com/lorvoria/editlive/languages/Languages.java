package com.lorvoria.editlive.languages;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.util.core.LocaleUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * All state is static and unsynchronized. Bundles are cached per class, and changing the locale
 * empties the localised cache.
 */
public class Languages {

  private static final Log log =
    LogFactory.getLog(Languages.class);

  static boolean fallbackToEnglish = true;

  private static final Map<Class<?>, ResourceBundle> _englishStringsMap = new HashMap<Class<?>, ResourceBundle>();

  static Locale defaultLocale = Locale.getDefault();

  private static String sLocale;

  static final Map<Class<?>, ResourceBundle> stringsMap = new HashMap<Class<?>, ResourceBundle>();

  private static final Class<Languages> INTERNAL_STRINGS = Languages.class;

  static boolean _outputStringNumber;

  private static final String ENGLISH = "ELJStrings.properties";

  /**
   * A list of the languages supported by editLive!. This doesn't include all countries & language
   * combinations. Location information will be dropped if all it can't be found at this
   * level.
   */
  static final List<String> SUPPORTED_LANGUAGES = Collections.unmodifiableList(
          Arrays.asList("ar", "ca", "cs", "da", "de", "el", "es", "fa", "fi", "fr", "he",
                  "hr", "hu", "it", "ja", "ko", "nl", "nb", "pl", "pt", "pt_pt", "ro", "ru", "sk", "sl", "sv", "th", "tr", "uk", "zh", "zh_tw"));

  public static final int HIGHEST_TRANSLATED_STRING_NUMBER = 1611;

  private Languages() {
  }

  /**
   * Get the full list of languages for which translations are available. The
   * return value may vary from release to release.
   *
   * @return the supported language codes
   */
  public static List<String> getSupportedLanguages() {
    return SUPPORTED_LANGUAGES;
  }

  /**
   * Used to turn off falling back to English strings from the Localised
   * strings.
   *
   * @param _fallbackToEnglish <code>true</code> (default) will check english if there are
   *                           missing resources.
   */
  public static void setFallbackToEnglish(boolean _fallbackToEnglish) {
    fallbackToEnglish = _fallbackToEnglish;
  }

  /**
   * Basic method to load a string from an internal resource bundle.
   *
   * @param num - the id of the requested string (not asking too much now is it)
   */
  public static String getString(int num) {
    return getString(num, INTERNAL_STRINGS);
  }

  /**
   * Method to load a string from another resource bundle than the internal one.
   *
   * @param num   the id of the requested string (I still think you're asking too much)
   * @param clazz the context you want your string to be found in
   */
  public static String getString(int num, Class<?> clazz) {
    // A bundle is loaded at most once per class until the cache is cleared. A missing key falls
    // back to English, which can give null or "".
    ResourceBundle newStrings = createOrCacheBundle(clazz);
    try {
      return tryGetString(num, newStrings);
    } catch (MissingResourceException e) {
      // Reading the English resources if resource could not be found
      return fallbackToEnglish(num, clazz);
    }
  }

  /**
   * Performs a MessageFormat formatting operation on a native language string
   * using just the internal resource bundle
   *
   * @param num   the ID of a native language string.
   * @param value a value to be interpolated within the string.
   * @return a new string, with opening and closing <p> tags if the original
   * string had them, but without any other differences.
   */
  public static String getString(int num, String value) {
    return getString(num, value, INTERNAL_STRINGS);
  }

  /**
   * Performs a MessageFormat formatting operation on a native language string
   *
   * @param num   the ID of a native language string.
   * @param value a value to be interpolated within the string.
   * @param clazz this parameter is passed to getString to ensure the correct
   *              part of the properties file is read for the correct class
   * @return a new string, with opening and closing <p> tags if the original
   * string had them, but without any other differences.
   */
  public static String getString(int num, String value, Class<?> clazz) {
    String[] args = {value};
    return getString(num, args, clazz);
  }

  /**
   * Performs a MessageFormat formatting operation on a native language string
   * using just the internal resource bundle
   *
   * @param num  the ID of a native language string.
   * @param args the value to be interpolated within the string.
   * @return a new string, with opening and closing <p> tags if the original
   * string had them, but without any other differences.
   */
  public static String getString(int num, String[] args) {
    return getString(num, args, INTERNAL_STRINGS);
  }

  /**
   * Performs a MessageFormat formatting operation on a native language string.
   *
   * @param num   the ID of a native language string.
   * @param args  the value to be interpolated within the string.
   * @param clazz this parameter is passed to getString to ensure the correct
   *              part of the properties file is read for the correct class
   * @return a new string, with opening and closing <p> tags if the original
   * string had them, but without any other differences.
   */
  public static String getString(int num, String[] args, Class<?> clazz) {
    // Example: a string "Saved {0}" with args {"a.txt"} gives "Saved a.txt".
    String pattern = getString(num, clazz);
    return pattern == null ? null : MessageFormat.format(pattern, (Object[])args);
  }

  /**
   * Either create a new ResourceBundle or get it from the cache based on the
   * class
   */
  private static ResourceBundle createOrCacheBundle(Class<?> clazz) {
    return createOrCacheBundle(clazz, null, stringsMap);
  }

  /**
   * Creates or caches a ResourceBundle given the map and class. The method {@link #getFilename} is
   * used to derive the file name if one is not provided.
   * @param clazz for which to create the bundle
   * @param fileName the file name (part) to load the resource bundle from or null to use the configured default.
   * @param stringsMap the ResourceBundle cache
   * @return a ResourceBundle
   */
  private static ResourceBundle createOrCacheBundle(Class<?> clazz, String fileName, Map<Class<?>, ResourceBundle> stringsMap) {
    // The cache is keyed by class only, so fileName matters only on the first load for that class.
    ResourceBundle bundle = stringsMap.get(clazz);
    if (bundle == null) {
      if (fileName == null) {
        fileName = getFilename();
      }
      bundle = init(clazz, fileName);
      stringsMap.put(clazz, bundle);
    }

    return bundle;
  }

  /**
   * Get the string from the bundle
   */
  private static String tryGetString(int num, ResourceBundle bundle) throws MissingResourceException {
    // Keys are the decimal form of the number, so 42 looks up "42".
    String sTemp = bundle.getString(String.valueOf(num));
    // This mode is set by a locale ending in "+". The number goes after the opening <p...> tag so
    // the tag still comes first. For example, "<p class=x>Hi" with 42 gives "<p class=x>42: Hi",
    // while "Hi" gives "42: Hi".
    if (_outputStringNumber) {
      int indexOfP = sTemp.indexOf("<p");
      if (indexOfP >= 0) {
        // With no '>' after "<p", closeIndex is -1, the prefix is empty, and the number lands at
        // the start.
        int closeIndex = sTemp.indexOf('>', indexOfP);
        return new StringBuffer().append(sTemp.substring(0, closeIndex + 1))
          .append(num).append(": ").append(sTemp.substring(closeIndex + 1)).toString();
      }
      return new StringBuffer().append(num).append(": ").append(sTemp).toString();
    } else {
      return sTemp;
    }
  }

  /**
   * Get the string from English if possible. This is a backup for when the string resource
   * can't be found for some reason.
   * @param num numer of the string
   * @param clazz calling class
   * @return the string or <code>null</code> if falling back to English is turned off
   */
  private static String fallbackToEnglish(int num, Class<?> clazz) {
    // When fallback is off, callers receive null for a missing string.
    if (!fallbackToEnglish) {
      return null;
    }
    log.debug(new StringBuffer().append("Missing resource: ").append(num).toString());
    // English bundles sit in a separate cache that setLocale and reset never clear.
    ResourceBundle english = createOrCacheBundle(clazz, ENGLISH, _englishStringsMap);
    String sTemp;
    try {
      sTemp = english.getString(String.valueOf(num));
    } catch (MissingResourceException ex) {
      // A string missing from English as well yields "" rather than an exception.
      sTemp = "";
    }
    return sTemp;
  }

  private static ResourceBundle init(Class<?> clazz, String name) {
    try {
      return doStringLoad(clazz, name);
    } catch (Exception e) {
      log.error("Failed to initialise languages properties.", e);
      return new ListResourceBundle() {
        protected Object[][] getContents() {
          return new Object[0][];
        }
      };
    }
  }

  /**
   * Gets the properties file name containing the strings.
   * @return the name of the properties file containing the strings
   */
  private static String getFilename() {
    String name = null;
    // Lookup order is: the configured locale, then the current locale, then the plain English
    // file.
    if (sLocale != null) {
      name = getPropertiesFileNameForLanguage(sLocale);
    }
    if (name == null) {
      Locale locale = getLocale();
      name = getPropertiesFileNameForLanguage(locale.toString());
    }
    if (name == null) {
      // final fall back
      name = "ELJStrings.properties";
    }
    return name;
  }
  /**
   * <p>Loads the resource bundle taking in to account the properties file to load.
   * This method defaults to trying to load the English properties if anything goes wrong with the
   * initial load.
   * <p/>
   *
   * @param clazz the class relative to which the properties file is loaded
   */
  static ResourceBundle doStringLoad(Class<?> clazz, String name) throws Exception {
    try {
      // Any Throwable, including a missing file, triggers a single retry with English. If English
      // also fails, the exception propagates to init.
      return loadStringResourceBundle(clazz, name);
    } catch (Throwable t) {
      log.error("Unable to load language strings, falling back to english");
      log.debug(new StringBuffer().append("Exception while loading ").append(name).toString(), t);
      // fall back to English
      return loadStringResourceBundle(clazz, ENGLISH);
    }
  }

  /**
   * <p>This method takes in a specific filename and class & loads the
   * resource bundle.</p>
   *
   * <p>If you only ever need to read the English file you should either use
   * <code>getString</code> or you will need it to be properly located in the following
   * path relative to this class:
   *
   * <codE>
   * com/lorvoria/editlive/languages/ELJStrings.properties
   * </codE>
   * </p>
   */
  private static ResourceBundle loadStringResourceBundle(Class<?> clazz, String name) throws IOException {
    if (log.isDebugEnabled()) {
      String message = new StringBuffer().append("Loading language strings from ").append(name).toString();
      if (clazz.getPackage() != null) {
        message = new StringBuffer().append(message).append(" in package ")
          .append(clazz.getPackage().getName()).toString();
      }
      log.debug(message);
    }
    // The name is resolved relative to clazz's package, so each class reads the properties file in
    // its own package.
    InputStream in = clazz.getResourceAsStream(name);
    try {
      return new PropertyResourceBundle(in);
    } finally {
      if (in != null) {
        in.close();
      }
    }
  }

  /**
   * Get the properties file name for the required language. If no appropriate
   * language can be found, null is returned.
   *
   * @param language the language identifier
   * @return the name of the properties file to load.
   */
  protected static String getPropertiesFileNameForLanguage(String language) {
    // replace older language codes with their compatible code
    String requestedLanguage = getSupportedLanguageCode(language);
    // Examples: "pt_PT" becomes "pt_pt" and matches directly. "pt_BR" does not match, so it is cut
    // to "pt" and gives "ELJStrings_pt.properties". "en" gives null, which leads to the English
    // default.
    if (SUPPORTED_LANGUAGES.contains(requestedLanguage)) {
      return new StringBuffer().append("ELJStrings_").append(requestedLanguage)
        .append(".properties").toString();
    } else {
      // The check is "> 0" rather than ">= 0", so a value starting with '_' is not cut to an empty
      // code.
      if (requestedLanguage.indexOf('_') > 0) {
        requestedLanguage = getSupportedLanguageCode(requestedLanguage.substring(0, requestedLanguage.indexOf('_')));
      }
      if (SUPPORTED_LANGUAGES.contains(requestedLanguage)) {
        return new StringBuffer().append("ELJStrings_").append(requestedLanguage)
          .append(".properties").toString();
      }
    }
    // fallback to English only for ELJStrings_<language> files
    return null;
  }

  private static String getSupportedLanguageCode(String requestedLanguage) {
    // The code is lowercased, and older codes are mapped: "iw" to "he", "zh_HK" to "zh_tw", and
    // "no", "nn" and "nn_NO" to "nb".
    String lx = requestedLanguage.toLowerCase();
    return lx.equals("zh_hk") ? "zh_tw"
      : lx.equals("iw") ? "he"
      : lx.equals("no") || lx.equals("nn") || lx.equals("nn_no") ? "nb"
      : lx;
  }

  /**
   * Gets the Locale for the vm.
   * If the locale is not set in the editir.config file, then the vm Locale is used instead
   *
   * @return the vm Locale or the configured locale
   */
  public static Locale getLocale() {
    // Each call reparses sLocale and overwrites defaultLocale, so the configured locale replaces
    // the JVM default until reset.
    if (sLocale != null) {
      defaultLocale = LocaleUtils.parseLocale(sLocale);
    }
    return defaultLocale;
  }

  /**
   * Set locale passed in as a string of the form {language}_{country}_{variant}
   * The language {@link Languages#getSupportedLanguages supported languages}.
   *
   * @param loc the locale to use.
   */
  public static void setLocale(String loc) {
    if (loc != null) {
      // A trailing "+" turns on number prefixes, so "fr+" selects "fr" with numbers shown. A null
      // argument leaves everything unchanged.
      if (loc.endsWith("+")) {
        _outputStringNumber = true;
        sLocale = loc.substring(0, loc.length() - 1);
      } else {
        _outputStringNumber = false;
        sLocale = loc;
      }
      // Clearing forces a reload in the new language. It also discards any bundle set through
      // setCustomResourceBundle.
      stringsMap.clear();
    }
  }

  /**
   * Reset the state of the Languages class such that it looks in the default
   * locale for strings.
   * <br /><br />
   * <p/>
   * This method would generally be used to undo calls to {@link Languages#setLocale(String)}
   */
  public static void reset() {
    // _outputStringNumber and the English cache are left as they are.
    sLocale = null;
    defaultLocale = Locale.getDefault();
    stringsMap.clear();

    fallbackToEnglish = true;
  }

  /**
   * Allows the ELJStrings.properties file to be overwritten entirely.
   * This allows for custom string files to be used completely in place of
   * the built-in properties files.
   *
   * @param _customStringResourceBundle customised resource bundle to use - usually a PropertyResourceBundle but could be a XML one.
   */
  public static void setCustomResourceBundle(ResourceBundle _customStringResourceBundle) {
    // The custom bundle lasts only until the next setLocale or reset, because both clear
    // stringsMap.
    stringsMap.put(INTERNAL_STRINGS, _customStringResourceBundle);
  }

  /**
   * Get the currently used language of the UI. Note that this is not
   * neccessarily the same as the language of the document content, if somebody
   * is editing French in an English UI.
   *
   * @return The current language loaded, or chosen (as a two letter language
   * code) or the default JVM locale if no language has been set, or en if the
   * default fails.
   */
  public static String getUserInterfaceLanguage() {
    // A configured locale is checked whole, then by its language part as the strings are, while
    // the default contributes only its language. So "zh_HK" gives "zh_tw", and "de_CH" gives "de".
    String localeString = sLocale != null ? sLocale : defaultLocale.getLanguage();
    localeString = getSupportedLanguageCode(localeString);
    if (!SUPPORTED_LANGUAGES.contains(localeString) && localeString.indexOf('_') > 0) {
      localeString = getSupportedLanguageCode(localeString.substring(0, localeString.indexOf('_')));
    }
    return SUPPORTED_LANGUAGES.contains(localeString) ? localeString : "en";
  }
}
