/*
 * Builds spelling settings from two sources. Spelling.properties on the class path supplies the
 * defaults, and an entry of the same name in the given zip file is laid over them when it exists
 * and can be read.
 */
package com.lorvoria.editlive.plugins.spelling;

import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.Function;

import java.io.InputStream;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class SpellingProperties {

    private SpellingProperties() {
    }

    public static Properties loadFromZip(final ZipFile zip) {
        final Properties defaults = PropertiesLoader.loadResource(SpellingProperties.class, "Spelling.properties");
        // A missing zip entry gives none, and so does a read failure through loadEntry. Either way
        // the result falls back to an empty Properties.
        final Properties loaded = Option2.ofNullable(zip.getEntry("Spelling.properties")).bind(new Function<ZipEntry, Option2<Properties>>() {
            private Option2<Properties> loadEntry(final ZipEntry entry) {
                try {
                    InputStream is = zip.getInputStream(entry);
                    return Option2.some(PropertiesLoader.loadStream(is));
                } catch (Exception e) {
                    // entry could not be read
                    return Option2.none();
                }
            }

            @Override
            public Option2<Properties> apply(final ZipEntry entry) {
                return loadEntry(entry);
            }
        }).orValue(new Properties());
        // Zip values override defaults key by key, because mergeProperties applies later arguments
        // last.
        return PropertiesLoader.mergeProperties(defaults, loaded);
    }
}
