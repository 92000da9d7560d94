package com.lorvoria.editlive.util.core;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.util.text.StringConstants;
import com.lorvoria.either.LoggedOptional;
import com.lorvoria.either.Option2;
import com.lorvoria.either.Pair;
import com.lorvoria.functional.function.Function;
import com.lorvoria.io.FileUrls;
import com.lorvoria.io.UrlFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

/**
 * Module for operations on URLs.
 */
public final class UrlUtils {
    private static final Log log = LogFactory.getLog(UrlUtils.class);

    private static final BitSet asciiBits = new BitSet();
    private static BitSet unreservedBits = new BitSet(256);

    static {
        for (int i = 'a'; i <= 'z'; i++) {
            unreservedBits.set(i);
        }
        for (int i = 'A'; i <= 'Z'; i++) {
            unreservedBits.set(i);
        }
        for (int i = '0'; i <= '9'; i++) {
            unreservedBits.set(i);
        }

        unreservedBits.set('-');
        unreservedBits.set('_');
        unreservedBits.set('.');
        unreservedBits.set('*');
        unreservedBits.set('~');
        unreservedBits.set('!');
        unreservedBits.set('(');
        unreservedBits.set(')');

        // ':' and '/' stay unencoded so scheme, port and path separators survive encodeUri. Every
        // character outside this set is percent encoded, including '?', '&', '=', '#' and '%'.
        unreservedBits.set(':');
        unreservedBits.set('/');
        // This covers bits 0 to 0x7F, so encodeNonAscii leaves every ASCII character, spaces
        // included, as it is.
        asciiBits.set(0, 0x80);
    }

    /**
     * Protocols that should be parsed as a file.
     */
    private static final List<String> fileProtocols = Arrays.asList("file", "jar", "bundleresource", "bundleentry");

    /**
     * Never instantiated.
     */
    private UrlUtils() {
    }

    /**
     * Allows resolving relative urls on the client.
     * Returns null if the result is not a valid URL.
     *
     * @param baseUrl base url, or null
     * @param urlString url to resolve
     */
    public static URL resolveUrl(URL baseUrl, String urlString) {
        // With no base the string must already be absolute. Any malformed result gives null rather
        // than an exception.
        String resolved = baseUrl == null ? urlString : resolveRelative(baseUrl.toExternalForm(), urlString);
        try {
            return new URL(resolved);
        } catch (MalformedURLException e) {
            log.debug("Failed to create URL from string: " + urlString + " on base: " + baseUrl, e);
            return null;
        }
    }

    /**
     * Tries to resolve an urlString with a base url. Returns an optional with a result, or a logged error with a reason
     * for the failure.
     *
     * @param baseUrl base url, or null
     * @param urlString url to resolve
     */
    public static LoggedOptional<URL> resolveUrlResult(URL baseUrl, String urlString) {
        // Unlike resolveUrl, a null base is an error here even when urlString is absolute.
        if (baseUrl == null) {
            return LoggedOptional.error("null URL");
        }
        // A null url becomes an empty optional before any URL parsing.
        return LoggedOptional.ofOption(Option2.ofNullable(resolveRelative(baseUrl.toExternalForm(), urlString)))
            .flatMap(UrlFactory.toUrl); // Attempt to resolve the relative url with the baseURL
    }

    /**
     * Resolve relative URL.
     *
     * @param context the URL to resolve against
     * @param url The URL
     * @return an absolute URL
     */
    public static String resolveRelative(String context, String url) {
        if (url == null) {
            return null;
        }

        // The lower-cased copy is used only for the scheme tests. The url returned keeps its own
        // case.
        String str = url.toLowerCase();
        /*
         * file: and data: URLs are returned unchanged
         */
        if (str.startsWith("file:") || str.startsWith("data:")) {
            return url;
        }

        // An empty url returns context unchanged, which may be null. The absolute test needs
        // "://", so a url such as "mailto:x" is resolved as relative.
        if (url.isEmpty()) {
            // if the url is empty the url is resolved to the context
            return context;
        } else if (url.matches("^[a-zA-Z]+://.*$")) {
            // the url is absolute so return it as is
            return url;
        }

        if (context != null) {
            // A last path segment containing a dot is taken as a file name and left alone.
            if (!context.endsWith("/") && context.contains("/") && context.indexOf('.', context.lastIndexOf('/')) < 0) {
                // if there are folders in the context, but no filename then so
                // given the result a context of "http://host.example/blah"
                // and an url of "index.html" then given the url
                // "http://host.example/blah/index.html" rather than
                // "http://host.example/index.html" which is given otherwise
                context += '/';
            }
            /*
             * Otherwise, extract base URL from URL relative to
             */

            String rootUrl = "";


            // This is read before trim, so a url with leading white space takes the default
            // branch. charAt(0) is safe because the empty url has already returned.
            char c1 = url.charAt(0); // First character of source URL
            url = url.trim();

            URL contextUrl;
            try {
                // A context that is not a valid URL makes the whole method return "".
                contextUrl = new URL(context);
                rootUrl = contextUrl.toString();
                // The query is dropped so relative urls never resolve against it.
                int idx = rootUrl.indexOf('?');
                if (idx > 0) {
                    rootUrl = rootUrl.substring(0, idx);
                }

                if ("".equalsIgnoreCase(contextUrl.getPath())) {
                    rootUrl += '/';
                }
            } catch (Exception e) {
                log.error("Exception caught in URLUtils: ", e);
                return "";
            }

            switch (c1) {
                case '.': { /* Relative to current directory or parent */
                    // A last segment containing a dot is treated as the file name and cut back to
                    // its directory.
                    if (rootUrl.lastIndexOf('.') > rootUrl.lastIndexOf('/')) {
                        rootUrl = rootUrl.substring(0, rootUrl.lastIndexOf('/'));
                    }

                    /*
                     * If relative to current directory, just append to
                     * URL, removing ./ (current directory) if present
                     */

                    if (rootUrl.charAt(rootUrl.length() - 1) == '/') {
                        rootUrl = rootUrl.substring(0, rootUrl.length() - 1);
                    }

                    /*
                     * It's relative to parent directory so we'll have
                     * to lop off the root URL to the directory one
                     * level up
                     */

                    while (url.startsWith("../")) {
                        int i = rootUrl.lastIndexOf('/') - 1;

                        if (rootUrl.charAt(i) == '/') {
                            return "";
                        }

                        rootUrl = rootUrl.substring(0, rootUrl.lastIndexOf('/'));
                        url = url.substring(url.indexOf('/') + 1);
                    }

                    // Only one leading "./" is removed, and only after all "../" steps.
                    if (url.startsWith("./")) {
                        url = url.substring(url.indexOf('/') + 1);
                    }

                    return rootUrl + '/' + url;
                }
                case '/': /* Relative to top of current site */
                {
                    if (contextUrl.getAuthority() == null) {
                        /* No host name */
                        rootUrl = contextUrl.getProtocol() + "://" + url;
                    } else {
                        rootUrl = contextUrl.getProtocol() + "://" + contextUrl.getAuthority() + url;
                    }
                    break;
                }
                default: {
                    /*
                     * Relative to current directory so we'll lop the
                     * part after the last '/' off the root URL
                     */

                    if (rootUrl.lastIndexOf('.') < rootUrl.lastIndexOf('/')) {
                        rootUrl = rootUrl + url;
                    } else {
                        rootUrl = rootUrl.substring(0, rootUrl.lastIndexOf('/') + 1) + url;
                    }
                    break;
                }
            }

            return rootUrl;
        } else {
            // Without a context a relative url is returned unresolved.
            return url;
        }
    }

    /**
     * Takes an string that is an absolute URL or the path to a file and returns a URL result.
     *
     * @param context the base URL, or null.
     * @param fileString the URL or file name.
     * @return an optional URL result or an error if the String could not be converted.
     */
    public static LoggedOptional<URL> resolveFileOrUrl(final URL context, final String fileString) {
        // Checks if the input was a relative url.
        final LoggedOptional<URL> result =
            (fileString == null || fileString.isEmpty()) ? LoggedOptional.of(context)
            : context == null                            ? (fileString.startsWith("file:")) ? UrlFactory.fromString(fileString)
                                                           : isAbsoluteUri(fileString) ? UrlFactory.fromString(fileString)
                                                           : FileUrls.fromFile(new File(fileString))
            : LoggedOptional.fromNullable(resolveUrl(context, fileString));

        // Turns any file urls into the legacy file: form.
        return result.flatMap(new Function<URL, LoggedOptional<URL>>() {
            public LoggedOptional<URL> apply(final URL y) {
                // Only a "file" URL is rebuilt through File, so a plain path and a file: URL end
                // in the same form.
                return UrlUtils.toFileResult(y);
            }
        });
    }

    /**
     * Checks if a string represents an absolute URI.
     *
     * @param uri the URI to check
     * @return true if the URI is absolute.
     */
    private static boolean isAbsoluteUri(final String uri) {
        boolean result;
        try {
            // Unparsable strings, such as paths with spaces or backslashes, count as not absolute,
            // so resolveFileOrUrl treats them as file paths.
            result = new URI(uri).isAbsolute();
        } catch (URISyntaxException ex) {
            result = false;
        }
        return result;
    }

    /**
     * Percent encode characters that are not unreserved in an URI, such as spaces.
     *
     * @param theUri the URI to encode
     * @param charset the charset to use in encoding.
     * @return the encoded URI.
     */
    public static String encodeUri(final String theUri, Charset charset) {
        return encodeSkippingAuthority(theUri, unreservedBits, charset);
    }

    /**
     * As {@link #encodeUri(String, Charset)}, with the charset named as the editor's command handler
     * names it; no name means the platform's default charset.
     */
    public static String encodeUri(final String theUri, final String charsetName) {
        return encodeUri(theUri, charsetName == null ? Charset.defaultCharset() : Charset.forName(charsetName));
    }

    /**
     * Percent encodes all non-ASCII characters using UTF-8.
     *
     * @param theUrl the URL to encode
     * @return the encoded URL.
     */
    public static String encodeNonAscii(final String theUrl) {
        final Charset charset = StringConstants.UTF8;
        return encodeSkippingAuthority(theUrl, asciiBits, charset);
    }

    private static String encodeSkippingAuthority(final String theUrl, BitSet bits, Charset charset) {
        // Splits the string after the host; only the part after the host gets encoded.
        final Pair<String, String> parts = UrlFactory.fromString(theUrl).getValue()
            .mapOr(new Function<URL, Pair<String, String>>() {
                public Pair<String, String> apply(final URL url) {
                    final String host = url.getHost();
                    final int end = theUrl.indexOf(host) + host.length();
                    return Pair.of(theUrl.substring(end), theUrl.substring(0, end));
                }
            }, Pair.of(theUrl, ""));
        final String encoded = percentEncode(parts.first, bits, charset);
        return parts.second + encoded;
    }

    /**
     * percentEncode takes an input string and encodes the bytes by only allowing those bytes blessed in bits to be untouched. All other characters
     * will be percent encoded.
     *
     * @param unencoded the characters to percent encode
     * @param bits the bitset representing allowed characters
     * @param charset the charset used to encode the percent encoded bytes.
     * @return the encoded string
     */
    private static String percentEncode(final String unencoded, final BitSet bits, Charset charset) {
        NullChecks.checkNotNull(unencoded);
        NullChecks.checkNotNull(charset);
        NullChecks.checkNotNull(bits);
        final StringBuilder result = new StringBuilder(unencoded.length());
        final ByteArrayOutputStream stream = new ByteArrayOutputStream(10);

        OutputStreamWriter writer = new OutputStreamWriter(stream, charset);
        boolean hasEscapes = false;
        boolean dirty = false;
        for (int k = 0; k < unencoded.length(); k++) {
            char letter = unencoded.charAt(k);

            // Allowed characters are copied unchanged
            if (bits.get(letter)) {
                result.append(letter);
                dirty = true;
            } else {
                try {
                    if (dirty) {
                        // A fresh writer starts with fresh encoder state after allowed characters
                        // have interrupted the encoded ones.
                        writer = new OutputStreamWriter(stream, charset);
                        dirty = false;
                    }
                    writer.write(letter);

                    // Handle surrogate pairs.
                    if (letter >= '\uD800' && letter <= '\uDBFF' && k + 1 < unencoded.length()) {
                        char next = unencoded.charAt(k + 1);
                        if (next >= '\uDC00' && next <= '\uDFFF') {
                            writer.write(next);
                            k++;
                        }
                    }
                    writer.flush();
                } catch (IOException ex) {
                    // A character the writer cannot encode is dropped from the output. The stream
                    // is cleared so partial bytes do not leak into the next escape.
                    stream.reset();
                    continue;
                }
                // Write percent encoded bytes out.
                for (byte b : stream.toByteArray()) {
                    result.append('%');
                    // b is a signed byte, so the 0xF mask drops the sign extension. 0xE9 gives 14
                    // then 9, written "%E9".
                    char ch = Character.forDigit(b >> 4 & 0xF, 16);
                    if (Character.isLetter(ch)) {
                        // forDigit yields lower-case 'a' to 'f'. Subtracting 32 makes them upper
                        // case.
                        ch -= 32;
                    }
                    result.append(ch);
                    ch = Character.forDigit(b & 0xF, 16);
                    if (Character.isLetter(ch)) {
                        ch -= 32;
                    }
                    result.append(ch);
                }
                stream.reset();
                hasEscapes = true;
            }
        }

        // When nothing was escaped the caller's own instance is returned.
        if (hasEscapes) {
            return result.toString();
        } else {
            return unencoded;
        }
    }

    /**
     * Note: The <a href="http://www.w3.org/TR/html4/appendix/notes.html#non-ascii-chars">HTML spec</a> recommends
     * UTF-8. {@link StringConstants#UTF8}
     *
     * @param s string to be decoded
     * @param charset Charset to use for decoding.
     * @return the decoded string, '+' being decoded as a space.
     */
    public static String decodeUrl(final String s, final Charset charset) {
        return decode(s, charset, true);
    }

    /**
     * Decodes a percent encoded string. Runs of "%xy" escapes are decoded as bytes in the given charset, "%uxxxx"
     * escapes are decoded as a single character.
     *
     * @param s The string to be translated
     * @param charset Charset to use for decoding
     * @param plusAsSpace Whether to treat '+' as ' '
     * @return the translated string.
     */
    public static String decode(final String s, Charset charset, boolean plusAsSpace) {
        NullChecks.checkNotNull(charset);
        NullChecks.checkNotNull(s);
        // With plusAsSpace false, '+' is copied through but still marks the string as changed.
        int pushback = plusAsSpace ? ' ' : '+';
        final int max = s.length();
        final StringBuilder sb = new StringBuilder(max / 2);
        boolean needToChange = false;
        int i = 0;
        char c;
        int ch;
        byte[] buffer = null;

        while (i < max) {
            switch (c = s.charAt(i)) {
                case '+':
                    sb.append((char) pushback);
                    i++;
                    needToChange = true;
                    break;
                case '%':
                    // Process the escape sequence.
                    if (i + 1 >= max) {
                        throw new IllegalArgumentException("URLDecoder: Incomplete trailing escape (%) pattern");
                    }
                    if (s.charAt(i + 1) == 'u') {
                        ch = Integer.parseInt(s.substring(i + 2, i + 6), 16);
                        i += 6;
                        sb.append((char) ch);
                    } else {
                        try {
                            if (buffer == null) {
                                // Each byte escape takes three characters, so max / 3 bytes hold
                                // every escape the string can contain. The buffer is reused across
                                // runs.
                                buffer = new byte[max / 3];
                            }

                            int bufferIndex = 0;
                            /* collect consecutive byte escapes */
                            while (((i + 2) < max) && (c == '%') && (s.charAt(i + 1) != 'u')) {
                                // Consecutive escapes form one byte run so multi-byte sequences
                                // decode together. In UTF-8, "%C3%A9" yields "é", which decoding
                                // each byte alone could not.
                                buffer[bufferIndex++] = (byte) Integer.parseInt(s.substring(i + 1, i + 3), 16);
                                i += 3;
                                if (i < max) {
                                    c = s.charAt(i);
                                }
                            }

                            /* An escape left that is too short to be complete */
                            if ((i < max) && (c == '%') && (i + 1 >= max || s.charAt(i + 1) != 'u')) {
                                throw new IllegalArgumentException("URLDecoder: Incomplete trailing escape (%) pattern");
                            }

                            sb.append(new String(buffer, 0, bufferIndex, charset));
                        } catch (NumberFormatException e) {
                            throw new IllegalArgumentException("URLDecoder: Illegal hex characters at position " + i + " in escape (%) pattern - " + e.getMessage());
                        }
                    }
                    needToChange = true;
                    break;
                default:
                    sb.append(c);
                    i++;
                    break;
            }
        }

        // With no '+' or '%' present, the input instance itself is returned.
        if (needToChange) {
            return sb.toString();
        } else {
            return s;
        }
    }

    /**
     * Strips the query off the url
     * @param url the url to reduce to an absolute url
     * @return the resulting absolute url
     */
    public static String stripQuery(final String url) {
        // Everything from the first '?' on is removed. A url without '?' is returned as is.
        return (url.indexOf('?') >= 0) ? url.substring(0, url.indexOf('?')) : url;
    }

    /**
     * Checks if a url is file like or not.
     *
     * @param url the url to test
     * @return true if file like otherwise false.
     */
    public static boolean isFileLike(URL url) {
        // The protocol is lower-cased because isFileProtocol compares exactly against lower-case
        // names.
        return (isFileProtocol(url.getProtocol().toLowerCase()));
    }

    /**
     * Checks if a protocol represents the file system in some way.
     *
     * @param protocol the protocol to check
     * @return true if it is a file protocol, false otherwise
     */
    public static boolean isFileProtocol(final String protocol) {
        return fileProtocols.contains(protocol);
    }

    /**
     * Turns a file: URL into the legacy filesystem form; other URLs are kept as they are.
     *
     * @param url the url to output.
     * @return the output form of the url.
     */
    public static LoggedOptional<URL> toFileResult(URL url) {
        LoggedOptional<URL> result;
        if (url == null) {
            result = LoggedOptional.empty();
        } else if ("file".equals(url.getProtocol())) {
            // Only the exact protocol "file" is rebuilt from its path. jar and other file-like
            // protocols pass through unchanged.
            String path = url.getPath();
            try {
                final String decoded = url.toURI().getPath();
                if (decoded != null) {
                    path = decoded;
                }
            } catch (URISyntaxException e) {
                // Legacy file URLs may hold raw characters such as spaces; their path is used as it is.
            }
            result = FileUrls.fromFile(new File(path));
        } else {
            result = LoggedOptional.of(url);
        }
        return result;
    }

    public static final Function<URL, String> urlToString = new Function<URL, String>() {
        public String apply(final URL url) {
            return url.toExternalForm();
        }
    };

    /**
     * Null safe form of {@link URL#toExternalForm()}.
     *
     * @param url The URL whose external form will be returned
     * @return The URLs external form, or null if the URL is null
     */
    public static String toExternalForm(URL url) {
        return (url == null) ? null : url.toExternalForm();
    }

    /**
     * Return a new URL with no query
     * @param url the original URL
     * @return a URL that is the original domain with the query stripped out.
     * @throws MalformedURLException
     */
    public static URL withoutQuery(URL url) throws MalformedURLException {
            // The URL is rebuilt from protocol, host, port and path only, so user info and any
            // fragment are dropped along with the query. A port of -1 keeps the protocol default.
            return new URL(url.getProtocol(), url.getHost(), url.getPort(), stripQuery(url.getFile()));
    }
}
