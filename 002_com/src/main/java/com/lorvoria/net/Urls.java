package com.lorvoria.net;

import java.net.MalformedURLException;
import java.net.URL;

import com.lorvoria.either.LoggedOptional;
import com.lorvoria.functional.function.Function;

/**
 * Makes URLs from text, giving a failure that names the text in place of
 * MalformedURLException.
 */
public final class Urls {

    private Urls() {
    }

    public static final Function<String, LoggedOptional<URL>> PARSE = new Function<String, LoggedOptional<URL>>() {
        public LoggedOptional<URL> apply(final String url) {
            return parseUrl(url);
        }
    };

    public static LoggedOptional<URL> parseUrl(final String url) {
        try {
            return LoggedOptional.of(new URL(url));
        }
        catch(MalformedURLException e) {
            return LoggedOptional.emptyWithMessage("Invalid URL: " + url);
        }
    }

    public static LoggedOptional<URL> fromString(final String url) {
        return parseUrl(url);
    }

    /**
     * Resolves relative against base, as a browser resolves a link on a page at base.
     */
    public static LoggedOptional<URL> resolve(final String base, final String relative) {
        try {
            return LoggedOptional.of(new URL(new URL(base), relative));
        }
        catch(MalformedURLException e) {
            return LoggedOptional.emptyWithMessage("Cannot resolve " + relative + " against " + base);
        }
    }
}
