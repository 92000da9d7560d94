/*
 * Finds the URL of the spelling dictionary jar for the editor bean. A "jar" setting under the
 * "spellcheck" config item takes priority: an absolute URL is used as it is, and a relative path
 * is resolved against the download directory. Without that setting, the global locale picks a
 * dictionary name from the map, which is resolved the same way. With no usable download directory,
 * paths resolve as local files. Any failure ends in a failed result with a single message.
 */
package com.lorvoria.dictionaryloader;

import com.lorvoria.either.LoggedOptional;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.io.FileUrls;
import com.lorvoria.net.Urls;
import com.lorvoria.text.StringUtils;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Locale;
import java.util.Map;

public final class SpellDictionaryLocator {

    /**
     * Maps locales to dictionary base names; an entry for the full locale takes precedence over
     * one keyed by the language alone.
     */
    private final Map<Locale, String> jars;
    private final String defaultDictionary;

    private SpellDictionaryLocator(final Map<Locale, String> jars, final String defaultDictionary) {
        this.jars = jars;
        this.defaultDictionary = defaultDictionary;
    }

    public static SpellDictionaryLocator of(final Map<Locale, String> jars, final String defaultDictionary) {
        return new SpellDictionaryLocator(jars, defaultDictionary);
    }

    public LoggedOptional<URL> locate(final ELJBean eljBean) {
        final Locale locale = ELJBean.getGlobalLocale();
        final ConfigItem rootItem = eljBean.getConfig();
        // Calculate the base location to look for the dictionary
        final URL downloadDir = eljBean.getDownloadDirectory();
        final String baseLoc = downloadDir == null ? null : downloadDir.toExternalForm();
        final String sanitizedBaseLoc = baseLoc == null || baseLoc.isEmpty() ? null : StringUtils.appendIfMissing(baseLoc, "/");

        final String jar = ConfigSettings.getConfigSetting("spellcheck", "jar", rootItem);
        final LoggedOptional<URL> urlOpt;
        if(jar == null || StringUtils.isEmptyString(jar)) { // no jar configured, so pick the dictionary from the locale defaults
            String location = jars.get(locale);
            if(location == null) {
                // Falls back from a full locale such as en_US to the language-only locale en, then
                // to the default dictionary. With location "en", the path built below is
                // "dictionaries/en_4_0.jar".
                location = jars.get(new Locale(locale.getLanguage()));
                if(location == null) {
                    location = defaultDictionary;
                }
            }
            urlOpt = resolveLocation(sanitizedBaseLoc, "dictionaries/" + location + "_4_0.jar");
        } else {
            if(isAbsoluteUrl(jar)) {
                urlOpt = Urls.fromString(jar);
            } else {
                urlOpt = resolveLocation(sanitizedBaseLoc, jar);
            }
        }
        return urlOpt.orFail("Could not get a valid spelling location url");
    }

    private static boolean isAbsoluteUrl(final String fileName) {
        if(fileName.startsWith("/")) {
            return false; // a leading slash is a file path, not an absolute URL
        }
        try {
            final URI uri = new URI(fileName);
            return uri.isAbsolute();
        } catch(final URISyntaxException exception) {
            return false;
        }
    }

    /**
     * A null base means there is no usable download directory, so the jar path is taken as a local
     * file path.
     */
    private static LoggedOptional<URL> resolveLocation(final String baseLocation, final String jarLocation) {
        return baseLocation == null
                ? FileUrls.fromFile(new File(jarLocation))
                : Urls.resolve(baseLocation, jarLocation);
    }

}
