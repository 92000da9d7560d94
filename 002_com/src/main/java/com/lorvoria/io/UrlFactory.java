package com.lorvoria.io;

import java.net.URL;

import com.lorvoria.either.LoggedOptional;
import com.lorvoria.functional.function.Function;
import com.lorvoria.net.Urls;

/**
 * URLs from text, with a failure in place of MalformedURLException.
 */
public final class UrlFactory {

    private UrlFactory() {
    }

    public static final Function<String, LoggedOptional<URL>> toUrl = Urls.PARSE;

    public static LoggedOptional<URL> fromString(final String url) {
        return Urls.parseUrl(url);
    }
}
