/*
 * Checks how DictionaryUrlResolver.resolveLocalizedUrl turns a locale, an editor configuration and
 * a download base into a dictionary jar URL. Each test parses inline XML with config, asks the
 * resolver built in the constructor, and reads the answer through url, which fails with the
 * resolver's log when no URL came back.
 */
package com.lorvoria.spellcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.either.LoggedOptional;

import java.io.File;
import java.io.StringReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * Where the spelling dictionary is fetched from: a configured jar first, else the dictionary of the
 * speller locale (or of its language), else the default one, under the download base.
 */
public class DictionaryUrlResolverTest {

    /**
     * Parses the XML text with a default DOM builder and wraps the root element, so settings can
     * be written inline; malformed XML throws.
     */
    private static ConfigItem config(String xml) throws Exception {
        return new ConfigItem(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement());
    }

    /**
     * JUnit 4 makes a new instance for each test method, so the constructor rebuilds this resolver
     * every time.
     */
    private final DictionaryUrlResolver resolver;

    public DictionaryUrlResolverTest() {
        // en_US finds american directly, en_GB misses and falls back to its language en, and de_DE
        // matches neither and gets the default name.
        Map<Locale, String> names = new HashMap<Locale, String>();
        names.put(Locale.US, "american");
        names.put(new Locale("en"), "english");
        // Names become dictionaries/<name>_4_0.jar under the base, as the assertions expect.
        resolver = DictionaryUrlResolver.of(names, "default");
    }

    private static String url(LoggedOptional<URL> result) {
        // The log is the failure message, so a missing URL shows why resolution failed; the value
        // is read only once it is known to be present.
        assertTrue(result.getLog().toString(), result.getValue().isSome());
        return result.getValue().getOrNull().toString();
    }

    @Test
    public void theLocaleChoosesTheDictionaryWithTheLanguageAndTheDefaultAsFallbacks() throws Exception {
        ConfigItem none = config("<editLive/>");
        assertEquals("http://host/dl/dictionaries/american_4_0.jar", url(resolver.resolveLocalizedUrl(Locale.US, none, "http://host/dl")));
        assertEquals("http://host/dl/dictionaries/english_4_0.jar", url(resolver.resolveLocalizedUrl(Locale.UK, none, "http://host/dl/")));
        assertEquals("http://host/dl/dictionaries/default_4_0.jar", url(resolver.resolveLocalizedUrl(Locale.GERMANY, none, "http://host/dl/")));
        // A null base puts the same relative path under the working directory as a file URL.
        assertEquals(new File("dictionaries/american_4_0.jar").toURI().toURL().toString(),
                url(resolver.resolveLocalizedUrl(Locale.US, none, null)));
    }

    @Test
    public void aConfiguredJarWinsAbsoluteAsItIsAndRelativeUnderTheBase() throws Exception {
        assertEquals("http://other/x.jar", url(resolver.resolveLocalizedUrl(Locale.US,
                config("<editLive><spellcheck jar='http://other/x.jar'/></editLive>"), "http://host/dl")));
        assertEquals("http://host/dl/mine/x.jar", url(resolver.resolveLocalizedUrl(Locale.US,
                config("<editLive><spellcheck jar='mine/x.jar'/></editLive>"), "http://host/dl")));
        // A jar path starting with a slash resolves from the host's root, dropping /dl.
        assertEquals("http://host/x.jar", url(resolver.resolveLocalizedUrl(Locale.US,
                config("<editLive><spellcheck jar='/x.jar'/></editLive>"), "http://host/dl")));
    }

    @Test
    public void anUnusableLocationIsEmptyWithTheResolversMessage() throws Exception {
        LoggedOptional<URL> result = resolver.resolveLocalizedUrl(Locale.US,
                config("<editLive><spellcheck jar='nosuchscheme://x.jar'/></editLive>"), "http://host/dl");
        // An unknown scheme gives an empty value, not an exception, and the reason is kept in the
        // log.
        assertFalse(result.getValue().isSome());
        assertTrue(result.getLog().toString(), result.getLog().contains("Could not get a valid spelling location url"));
    }
}
