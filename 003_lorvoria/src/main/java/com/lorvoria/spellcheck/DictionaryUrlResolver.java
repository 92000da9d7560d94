package com.lorvoria.spellcheck;

import com.lorvoria.text.CharUtil;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.either.LoggedOptional;
import com.lorvoria.io.FileUrls;
import com.lorvoria.net.Urls;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Locale;
import java.util.Map;

/**
 * Encapsulates the logic needed to find
 * a dictionary.
 */
public final class DictionaryUrlResolver {

  /**
   * Keys are full locales; a language-only locale such as en serves as the fallback for its
   * regional variants.
   */
  private final Map<Locale, String> dictionaryNames;
  private final String defaultDictionary;

  private DictionaryUrlResolver(final Map<Locale, String> dictionaryNames, final String defaultDictionary) {
    this.dictionaryNames = dictionaryNames;
    this.defaultDictionary = defaultDictionary;
  }


  public static DictionaryUrlResolver of(final Map<Locale, String> dictionaryNames, final String defaultDictionary) {
    return new DictionaryUrlResolver(dictionaryNames, defaultDictionary);
  }

  /**
   * Calculates the spelling dictionary URL from the bean's speller locale, configuration
   * and download directory.
   */
  public final LoggedOptional<URL> resolveUrl(final ELJBean bean) {
    final URL downloadDirectory = bean.getDownloadDirectory();
    // A missing download directory becomes a null base, so dictionaries are looked up as local
    // file paths instead.
    return resolveLocalizedUrl(bean.getLocale(), bean.getConfig(), downloadDirectory == null ? null : downloadDirectory.toExternalForm());
  }

  /**
   * This method tries to find suitable spelling dictionary URL based on the passed configuration.
   *
   * @param locale the locale for which the dictionary is determined
   * @param config the configuration object
   * @param baseDirectory the directory base string
   * @return the dictionary URL, or a failure carrying an error message
   */
  public final LoggedOptional<URL> resolveLocalizedUrl(final Locale locale, final ConfigItem config, final String baseDirectory) {
    // A null or empty base gives null, which selects the file-path lookup. Otherwise a trailing
    // slash is added so the base reads as a directory when the name is resolved against it.
    final String baseDir = baseDirectory != null && !baseDirectory.isEmpty() ? CharUtil.ensureEndsWith(baseDirectory, "/") : null;

    // Get jar file name from config. Return at this point if we have a filename
    final LoggedOptional<URL> urlAn;
    final String jarFileName = config.getSettingFromFirstChildItem("spellcheck", "jar");
    // An explicitly configured jar takes precedence over the locale-based choice.
    if (jarFileName != null && !CharUtil.isBlank(jarFileName)) {
      if (isAbsoluteUrl(jarFileName)) {
        urlAn = Urls.fromString(jarFileName);
      } else {
        urlAn = locateDictionary(baseDir, jarFileName);
      }
    } else {
      // At this point we make use of the fact that we know about dictionary jar names and their locale.
      // If we don't find it, use the default dictionary.
      String dictionaryName = dictionaryNames.get(locale);
      if (dictionaryName == null) {
        // Example: with no entry for en_GB, the entry for en is tried. If that is also missing,
        // the default dictionary is used.
        final String fallbackDictName = dictionaryNames.get(new Locale(locale.getLanguage())); // sometimes we'll find en for en_GB or en_US
        dictionaryName = fallbackDictName == null ? defaultDictionary : fallbackDictName;
      }
      // The name is expanded to a file such as dictionaries/<name>_4_0.jar under the base.
      urlAn = locateDictionary(baseDir, "dictionaries/" + dictionaryName + "_4_0.jar");
    }

    // The same message is attached whichever branch produced the result.
    return urlAn.withMessage("Could not get a valid spelling location url");
  }

  private static boolean isAbsoluteUrl(final String jarFileName) {
    if (jarFileName.startsWith("/")) { // names starting with / are treated as relative to the base directory
      return false;
    } else {
      try {
        return new URI(jarFileName).isAbsolute();
      } catch (URISyntaxException e) {
        return false;
      }
    }

  }

  private static LoggedOptional<URL> locateDictionary(final String baseDirectory, final String jarFileName) {
    if (baseDirectory == null) {
      // With no base, the name is taken as a file path, relative to the working directory unless
      // already absolute.
      return FileUrls.fromFile(new File(jarFileName));
    } else {
      return Urls.resolve(baseDirectory, jarFileName);
    }
  }

}
