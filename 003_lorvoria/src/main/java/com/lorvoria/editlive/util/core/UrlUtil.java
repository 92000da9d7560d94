/*
 * Wraps java.net URL resolution and the URLEncoder and URLDecoder form codecs so callers get a
 * result or a fallback instead of a checked exception. The two resolve overloads do the work, and
 * resolveUrl, resolvePath and combine pass straight through to them; encode and decode take a
 * Charset or its name, the Charset form passing on its name.
 */
package com.lorvoria.editlive.util.core;

import com.lorvoria.functional.function.Function;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;

/**
 * URL helpers: resolving relative references, and form encoding in a given character set.
 */
public final class UrlUtil
{
    public static final Function<URL, String> URL_TO_STRING = new Function<URL, String>()
    {
        public String apply(URL url)
        {
            return url.toString();
        }
    };

    private UrlUtil()
    {
    }

    /**
     * The reference resolved against the base; an unusable base gives the reference unchanged.
     */
    public static String resolve(String base, String reference)
    {
        try
        {
            return new URL(new URL(base), reference).toString();
        }
        catch (MalformedURLException e)
        {
            return reference;
        }
    }

    /**
     * The reference resolved against the base, or null when it cannot make a URL.
     */
    public static URL resolve(URL base, String reference)
    {
        try
        {
            // With a null base the reference must carry its own protocol, or null is returned.
            return new URL(base, reference);
        }
        catch (MalformedURLException e)
        {
            return null;
        }
    }

    public static URL resolveUrl(URL base, String reference)
    {
        return resolve(base, reference);
    }

    public static String resolvePath(String base, String reference)
    {
        return resolve(base, reference);
    }

    /**
     * Joins a page URL and a path relative to it.
     */
    public static String combine(String base, String reference)
    {
        return resolve(base, reference);
    }

    public static boolean isLocalProtocol(String protocol)
    {
        // Compared ignoring case, so "FILE" counts; a null protocol is neither local nor remote.
        return "file".equalsIgnoreCase(protocol) || "jar".equalsIgnoreCase(protocol);
    }

    public static boolean isRemoteProtocol(String protocol)
    {
        return "http".equalsIgnoreCase(protocol) || "https".equalsIgnoreCase(protocol) || "ftp".equalsIgnoreCase(protocol);
    }

    public static String encode(String text, Charset charset)
    {
        return encode(text, charset.name());
    }

    public static String encode(String text, String charset)
    {
        try
        {
            // Spaces become '+' and reserved characters are percent-encoded, e.g. "a b&c" becomes
            // "a+b%26c".
            return URLEncoder.encode(text, charset);
        }
        catch (UnsupportedEncodingException e)
        {
            // The charset name is the message and the original exception the cause.
            throw new IllegalArgumentException(charset, e);
        }
    }

    public static String decode(String text, Charset charset)
    {
        return decode(text, charset.name());
    }

    public static String decode(String text, String charset)
    {
        try
        {
            // '+' decodes to a space; a malformed percent sequence makes URLDecoder throw
            // IllegalArgumentException.
            return URLDecoder.decode(text, charset);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalArgumentException(charset, e);
        }
    }
}
