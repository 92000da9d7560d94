package com.lorvoria.editlive.languages;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

/**
 * Only class to access string resources from.
 * Fetches specified strings from localization property files.
 * The first call to getString loads the property file for the current locale, set with
 * {@link #setLocale(String)}, or ELJStrings.properties if the language is not supported.
 */
public class Languages {

     // Private constants:

    private static final Log log = LogFactory.getLog(Languages.class);

    // Private variables:

     private static ResourceBundle bundle = null;

     /**
      * Read once at class load; a later change of the JVM default is only picked up after
      * setLocale(null).
      */
     private static Locale currentLocale = Locale.getDefault();

     /**
      * Language override set/used if application parameter is set by user.
      */
     private static String languageOverride;

     /**
      * List of supported languages as two letter identifiers.
      * Each language supported must have a corresponding ELJStrings_xx.properties
      * file.
      */
     final static String[] supportedLanguages = { "cs", "de", "es", "fr", "it", "ko", "da", "zh" };

     // Public methods:

    /**
     * Gets a String by its key from the localised language ResourceBundle.
     * @param key the key of the String to retrieve.
     * @return the referenced string.
     */
    public static String getString(int key)
    {
        // The bundle is loaded once, so setLocale after the first lookup does not change the
        // language of later strings. A failed load leaves bundle null.
        if(bundle == null) loadBundle();
        // Keys are the decimal form of the number, e.g. 264 is looked up as "264".
        try{ return bundle.getString(String.valueOf(key)); }
        catch(MissingResourceException e) {
            e.printStackTrace();
            // A missing key gives an empty string rather than an exception.
            return "";
        }
    }

    /**
     * Gets a String by its key formatted with the supplied arguments.
     * Uses a {@link MessageFormat} to format the string.
     * @param key the key of the String to retrieve.
     * @see MessageFormat
     */
    public static String getString(int key, String arg)
    {
        return getString(key, new String[] { arg });
    }

    /**
     * Gets a String by its key formatted with the supplied arguments.
     * Uses a {@link MessageFormat} to format the string.
     * @param key the key of the String to retrieve.
     * @see MessageFormat
     */
    public static String getString(int key, String[] args)
    {
        // MessageFormat treats apostrophes as quotes, so a literal apostrophe in the stored text
        // must be written twice; {0} is replaced by args[0].
        return MessageFormat.format(getString(key), args);
    }

     // Private methods:

     /**
      * Loads language specific string properties file from package resource.
      */
     private static void loadBundle()
     {
         Locale locale = getLocale();
         String langFilename = null;

         //look for a properties bundle name that matches the supported language list.
         for(int i = 0; i < supportedLanguages.length; i++)
         {
             // Only the language code is compared, ignoring case and country, so de_AT selects
             // ELJStrings_de.
             if(supportedLanguages[i].equalsIgnoreCase(locale.getLanguage()))
                 langFilename = "ELJStrings_"+ supportedLanguages[i];
         }

         // none match.  Default to English.
         if(langFilename == null) langFilename = "ELJStrings";

         //try to load the properties file for the current localization.
         // The name is resolved relative to this class's package. A missing file yields a null
         // stream, the constructor throws, and the error is only logged.
         try (InputStream in = Languages.class.getResourceAsStream(langFilename + ".properties"))
         {
            bundle = new PropertyResourceBundle(in);
        }
        catch(Exception e)
        {
            log.fatal("Failed to initialise languages properties.", e);
        }
     }

    /**
     * Returns the locale used to choose the language specific files.
     * @return the current locale.
     */
    public static Locale getLocale()
    {
        // The override yields a locale with only a language part, rebuilt on each call.
        if(languageOverride != null) currentLocale = new Locale(languageOverride, "", "");
        return currentLocale;
    }

    /**
     * Sets the locale that is used for future operations on language strings.
     * @param localeString the standard locale string used in the names of supported languages files.
     * @see #supportedLanguages
     */
    public static void setLocale(String localeString)
    {
        languageOverride = localeString;
        // A non-null override takes effect on the next getLocale call; null restores the JVM
        // default.
        if(localeString == null) currentLocale = Locale.getDefault();
    }

}
