/*
 * Static helpers that load Properties from a class-path resource or an open stream, and that merge
 * several Properties objects into one.
 */
package com.lorvoria.editlive.plugins.spelling;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class PropertiesLoader {

    /**
     * The path is resolved relative to ownerClass's package unless it starts with '/'. A read
     * failure is rethrown as an unchecked RuntimeException.
     */
    public static Properties loadResource(final Class<?> ownerClass, final String path) {
        try {
            InputStream is = ownerClass.getResourceAsStream(path);
            return loadStream(is);
        } catch (IOException ioe) {
            throw new RuntimeException("Cannot read properties", ioe);
        }
    }

    /**
     * The stream is closed in every case, including when load throws.
     */
    public static Properties loadStream(final InputStream is) throws IOException {
        try {
            Properties props = new Properties();
            props.load(is);
            return props;
        } finally {
            is.close();
        }
    }

    /**
     * Later arguments win on duplicate keys: merging {a=1} and then {a=2} gives a=2.
     */
    public static Properties mergeProperties(Properties ... list) {
        Properties props = new Properties();
        for (Properties next : list) {
            props.putAll(next);
        }
        return props;
    }

}
