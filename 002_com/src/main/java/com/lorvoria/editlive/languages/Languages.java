package com.lorvoria.editlive.languages;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.collections.immutable.ImmutableInsets;
import com.lorvoria.editlive.java2.editor.image.ImageTextRenderer;
import com.lorvoria.editlive.java2.editor.section.SectionType;
import com.lorvoria.editlive.model.html.SectionTag;
import com.lorvoria.editlive.util.core.LocaleUtils;
import com.lorvoria.either.Option2;
import com.lorvoria.either.Pair;
import com.lorvoria.gui.ComponentSupport;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Stroke;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.UIManager;

/**
 * Contains all the strings that can be accessed throughout the EditLive
 * codebase in an internationalised fashion.
 */
public final class Languages {

    private static final Log log = LogFactory.getLog(Languages.class);

    private static boolean fallbackToEnglish = true;

    /**
     * Never cleared by clearCaches or reset; these always hold the English file.
     */
    private static final Map<Class<?>, ResourceBundle> fallbackBundles = new HashMap<Class<?>, ResourceBundle>(0);

    private static Locale defaultLocale = Locale.getDefault();

    private static String languageOverride = null;

    /**
     * Localized bundles keyed by owner class; emptied on setLocale and reset.
     */
    private static final Map<Class<?>, ResourceBundle> bundleCache = new HashMap<Class<?>, ResourceBundle>(10);

    private static final Class<Languages> ownerClass = Languages.class;

    private static boolean outputStringNumber;
    private static final EnumMap<SectionTag, ImageIcon> sectionIcons = new EnumMap<SectionTag, ImageIcon>(SectionTag.class);

    /**
     * Codes are lowercase to match normalizeLanguage; English has no entry because
     * ELJStrings.properties serves it.
     */
    private static final List<String> supportedLanguageCodes = Collections.unmodifiableList(Arrays.asList(new String[] {
            "ar",
            "ca",
            "cs",
            "da",
            "de",
            "el",
            "es",
            "fa",
            "fi",
            "fr",
            "he",
            "hr",
            "hu",
            "it",
            "ja",
            "kk",
            "ko",
            "nl",
            "nb",
            "pl",
            "pt",
            "pt_pt",
            "ro",
            "ru",
            "sk",
            "sl",
            "sv",
            "th",
            "tr",
            "uk",
            "zh",
            "zh_tw"
    }));

    private Languages() {
        // utility class should never be instantiated
    }

    public static Iterable<String> getSupportedLanguages() {
        return Collections.unmodifiableList(supportedLanguageCodes);
    }

    public static void setFallbackToEnglish(boolean fallbackToEnglish) {
        Languages.fallbackToEnglish = fallbackToEnglish;
    }

    /**
     * @param stringNumber unique language key as integer.
     * @return the corresponding value from the strings file, or null if it is
     *         missing and fallback to English is disabled.
     */
    public static String getString(int stringNumber) {
        return getString(stringNumber, ownerClass);
    }

    /**
     * @param stringNumber unique language key as integer.
     * @param owner the class looking for the string (e.g. ImagesDialog.class).
     *        The properties file is loaded as a resource of this class.
     * @return the corresponding value from the strings file, or null if it is
     *         missing and fallback to English is disabled.
     */
    public static String getString(int stringNumber, Class<?> owner) {
        ResourceBundle bundle = getBundle(owner, null, bundleCache);

        try{
            String string = bundle.getString(String.valueOf(stringNumber));
            // "<p class=x>Save" becomes "<p class=x>42: Save" and plain "Save" becomes "42: Save".
            if(outputStringNumber){
                int pIndex = string.indexOf("<p");
                if(pIndex >= 0) {
                    pIndex = string.indexOf('>', pIndex);
                    string = string.substring(0, pIndex + 1) + stringNumber + ": " + string.substring(pIndex + 1);
                }else{
                    string = stringNumber + ": " + string;
                }
            }
            return string;
        }catch(MissingResourceException ignored){
            return getFallbackString(stringNumber, owner);
        }
    }

    /**
     * @param stringNumber unique language key as integer.
     * @param parameter to pass into the message - this will cause the message to
     *        be passed to MessageFormat before returning.
     * @return the corresponding value from the strings file.
     */
    public static String getString(int stringNumber, String parameter) {
        return getString(stringNumber, parameter, ownerClass);
    }

    /**
     * @param stringNumber unique language key as integer.
     * @param parameter to pass into the message - this will cause the message to
     *        be passed to MessageFormat before returning.
     * @param owner the class looking for the string (e.g. ImagesDialog.class).
     *        The properties file is loaded as a resource of this class.
     * @return the corresponding value from the strings file.
     */
    public static String getString(int stringNumber, String parameter, Class<?> owner) {
        return getString(stringNumber, new String[] { parameter}, owner);
    }

    /**
     * @param stringNumber unique language key as integer.
     * @param parameters to pass into the message - this will cause the message to
     *        be passed to MessageFormat before returning.
     * @return the corresponding value from the strings file.
     */
    public static String getString(int stringNumber, String[] parameters) {
        return getString(stringNumber, parameters, ownerClass);
    }

    /**
     * @param stringNumber unique language key as integer.
     * @param parameters to pass into the message - this will cause the message to
     *        be passed to MessageFormat before returning.
     * @param owner the class looking for the string (e.g. ImagesDialog.class).
     *        The properties file is loaded as a resource of this class.
     * @return the corresponding value from the strings file.
     */
    public static String getString(int stringNumber, String[] parameters, Class<?> owner) {
        // The looked-up string is used as a MessageFormat pattern, so single quotes and braces in
        // it are syntax. A missing string with fallback disabled gives null, as getString does.
        String pattern = getString(stringNumber, owner);
        return pattern == null ? null : MessageFormat.format(pattern, (Object[])parameters);
    }

    /**
     * Cached per owner. A custom file name is used as given; otherwise the override, then the
     * locale, then the English file decides.
     */
    private static synchronized ResourceBundle getBundle(Class<?> owner, String customFilename, Map<Class<?>, ResourceBundle> bundleCache) {
        ResourceBundle bundle = bundleCache.get(owner);
        if(bundle == null) {
            String languagePropertiesFileName = customFilename;
            if(languagePropertiesFileName == null) {
                String localeShortName = null;
                if(languageOverride != null){
                    localeShortName = getPropertiesFileNameForLanguage(languageOverride);
                }
                languagePropertiesFileName = localeShortName != null ? localeShortName : null;
                if(languagePropertiesFileName == null) {
                    // Locale.toString gives values like "pt_PT", which normalize to the listed
                    // "pt_pt".
                    localeShortName = getPropertiesFileNameForLanguage(getLocale().toString());
                }
                languagePropertiesFileName = localeShortName != null ? localeShortName : "ELJStrings.properties";
            }
            bundle = loadBundle(owner, languagePropertiesFileName);
            bundleCache.put(owner, bundle);
        }
        return bundle;
    }

    private static String getFallbackString(int stringNumber, Class<?> owner) {
        // With fallback disabled, a missing key yields null rather than English.
        if (!fallbackToEnglish) {
            return null;
        }
        // problem - attempt to get english
        log.debug("Missing resource: " + stringNumber);

        // English strings use their own cache, so they never replace the localized bundle stored
        // under the same owner.
        ResourceBundle bundle = getBundle(owner, "ELJStrings.properties", fallbackBundles);
        try{
            return bundle.getString(String.valueOf(stringNumber));
        }catch(MissingResourceException ex){
            // A key missing from English as well yields an empty string.
            return "";
        }
    }

    private static ResourceBundle loadBundle(Class<?> owner, String languagePropertiesFileName) { //"ELJStrings" shouldn't be hardcoded - read from properties file?
        try{
            return loadBundleOrFallback(owner, languagePropertiesFileName);
        }catch(Exception e){
            log.error("Failed to initialise languages properties.", e);
        }
        return null;
    }

    private static ResourceBundle loadBundleOrFallback(Class<?> owner, String languagePropertiesFileName) throws IOException {
        try{
            return (openBundle(owner, languagePropertiesFileName));
        }catch(Throwable t){
            log.error("Unable to load language strings, falling back to english");
            log.debug("Exception while loading " + languagePropertiesFileName, t);
            return (openBundle(owner, "ELJStrings.properties"));
        }
    }

    private static ResourceBundle openBundle(Class<?> owner, String resourceName) throws IOException {
        if(log.isDebugEnabled()){
            log.debug("Loading language strings from file " + resourceName + " as a resource of class " + owner.getName());
        }
        InputStream resourceAsStream = owner.getResourceAsStream(resourceName);
        // Only for this class, a missing resource is looked up again by absolute path, e.g.
        // "/e/ELJStrings_de.properties".
        if(resourceAsStream == null && owner == ownerClass) {
            String override = "/e/" + resourceName;

            resourceAsStream = ownerClass.getResourceAsStream(override);
        }
        try{
            return new PropertyResourceBundle(resourceAsStream);
        }finally{
            if (resourceAsStream != null) {
                resourceAsStream.close();
            }
        }
    }

    /**
     * "de_CH" becomes "de_ch", is not listed, so "de" gives "ELJStrings_de.properties"; "zh_TW"
     * keeps its region; "en_US" gives null.
     */
    public static String getPropertiesFileNameForLanguage(String lang) {
        lang = normalizeLanguage(lang);
        if (supportedLanguageCodes.contains(lang)) {
            return "ELJStrings_" + lang + ".properties";
        }
        int index = lang.indexOf('_');
        // Only an underscore after the first character cuts the code down to its language part.
        if (index > 0) {
            lang = lang.substring(0, index);
        }

        if (supportedLanguageCodes.contains(lang)) {
            return "ELJStrings_" + lang + ".properties";
        }
        return null;
    }

    private static String normalizeLanguage(String language) {
        language = language.toLowerCase();
        // Older and regional codes are mapped to the listed ones, but only on an exact match of
        // the whole lowercased string.
        if ("zh_hk".equals(language)) {
            language = "zh_tw";
        } else if ("iw".equals(language)) {
            language = "he";
        } else if ("no".equals(language) || "nn".equals(language) || "nn_no".equals(language)) {
            language = "nb";
        }
        return language;
    }

    /**
     * @return The current locale. This will be the default locale unless either (a)
     *		the default locale is changed or (b) a language is set with
     *		{@link #setLocale(String)}.
     */
	public static Locale getLocale() {
        // Each call overwrites defaultLocale with the parsed override, so a set override wins over
        // setDefaultLocale.
        if(languageOverride != null){
            defaultLocale = LocaleUtils.parseLocale(languageOverride);
        }
        return defaultLocale;
    }

    public static void setLocale(String locale) {
        if(locale != null) {
            // A trailing "+", as in "de+", selects "de" and prefixes every string with its number.
            if(locale.endsWith("+")) {
                outputStringNumber = true;
                Languages.languageOverride = locale.substring(0, locale.length() -1);
            } else {
                outputStringNumber = false;
                Languages.languageOverride=locale;
            }
            // The caches are cleared first so the button labels below come from the new language.
            clearCaches();

            UIManager.put("OptionPane.cancelButtonText", Languages.getString(29));
            UIManager.put("OptionPane.noButtonText", Languages.getString(348));
            UIManager.put("OptionPane.okButtonText", Languages.getString(200));
            UIManager.put("OptionPane.yesButtonText", Languages.getString(347));

            String activeLanguage = getUserInterfaceLanguage();
            // Only the languages listed here set the orientation flag to false; every other
            // language, including "en", sets it true.
            boolean isLeftToRight = (!"ar".equals(activeLanguage) && !"fa".equals(activeLanguage) && !"he".equals(activeLanguage));
            ComponentSupport.setLeftToRight(isLeftToRight);
        }
    }

    /**
     * Restores defaults but keeps the English fallback bundles already loaded.
     */
    public synchronized static void reset() {
        languageOverride = null;
        defaultLocale = Locale.getDefault();
        clearCaches();
        fallbackToEnglish = true;
        outputStringNumber = false;
    }

    private static void clearCaches() {
        bundleCache.clear();
        sectionIcons.clear();
    }

    /**
     * <p>Allows to use custom strings file without having to build a modified
     * version of the editor.</p>
     *
     * <p>The locale will then be ignored for the purpose
     * of choosing strings. If you want to use locale, you should assign the
     * custom bundle yourself.
     *
     * @param bundle the custom bundle to return.
     */
    public static void setCustomResourceBundle(ResourceBundle bundle) {
        // Applies only to strings owned by this class, and is dropped by the next setLocale or
        // reset.
        bundleCache.put(ownerClass, bundle);
    }

    /**
     * Gets the active user interface language code, or "en" if that
     * language is not supported.
     */
    public static String getUserInterfaceLanguage() {
        // A set override is used whole, e.g. "pt_pt", unless only its language part is listed;
        // otherwise only the locale's language part, e.g. "pt".
        final String language = normalizeLanguage(languageOverride == null ? defaultLocale.getLanguage() : languageOverride);
        String code = language;
        int index = code.indexOf('_');
        if (!supportedLanguageCodes.contains(code) && index > 0) {
            code = code.substring(0, index);
        }
        return (supportedLanguageCodes.contains(code)) ? code : "en";
    }

    /**
     * Whether to include the property number in the strings returned
     * by {@link #getString(int)}.
     */
    public static boolean isOutputtingStringNumber() {
        return outputStringNumber;
    }

	/**
	 * Sets the locale to be used instead of that detected by
	 * {@link #getLocale()}.
	 */
	public static void setDefaultLocale(Locale defaultLocale) {
		Languages.defaultLocale = defaultLocale;
	}


    /**
     * Disables fallback to English when a resource is
     * missing in a language properties file.
     */
    public static void disableFallback() {
        fallbackToEnglish = false;
    }

    /** @return true if the resource bundle cache is empty.
     */
    public static boolean isEmpty() {
        return bundleCache.isEmpty();
    }

    /**
     * Gets an icon representing the section with the given tag.
     *
     * @param tag The tag of the section
     * @return the icon
     */
    public static ImageIcon getImageForSection(final SectionTag tag) {
        // Icons are cached per tag and dropped with the bundles when caches are cleared.
        ImageIcon icon = sectionIcons.get(tag);
        if (icon == null) {
            final SectionTag ssection = tag;
            final String text = SectionType.fromTag(tag).getDescription();

            final Font font = ComponentSupport.getUiFont();
            final ImmutableInsets padding = ImmutableInsets.intern(1, 3, 1, 3);
            final BufferedImage icnImage = ImageTextRenderer.renderText(text, Color.GRAY, Color.WHITE, font, padding,
                Option2.<Pair<Color, Stroke>>some(Pair.of((Color)Color.GRAY, (Stroke)new BasicStroke(1))));
            final ImageIcon snIcon = new ImageIcon(icnImage);
            sectionIcons.put(ssection, snIcon);
            return snIcon;
        }
        return icon;
    }
}
