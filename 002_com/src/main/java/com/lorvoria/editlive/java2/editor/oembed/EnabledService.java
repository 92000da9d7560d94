package com.lorvoria.editlive.java2.editor.oembed;

import com.lorvoria.collections.immutable.SimpleUrl;
import com.lorvoria.either.LoggedOptional;
import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.BiFunction;
import com.lorvoria.functional.function.Function;
import com.lorvoria.net.Urls;

import java.net.URL;
import java.util.regex.Pattern;

/**
 * Contains definitions for a service that oEmbed can be enabled for.
 */
public final class EnabledService {
    private final SimpleUrl endpoint;
    /**
     * Holds the regex built by schemeToRegex, not the raw registered scheme.
     */
    private String schemePattern;

    /**
     * Maps an enabled service to its endpoint URL.
     */
    public static final Function<EnabledService, LoggedOptional<URL>> ENDPOINT_URL = new Function<EnabledService, LoggedOptional<URL>>() {
        // Reparses the stored endpoint text on every call, and the result is whatever
        // Urls.parseUrl yields for it.
        public LoggedOptional<URL> apply(EnabledService arg) {
            final SimpleUrl url = arg.getEndpoint();
            return Urls.parseUrl(url.getUrl());
        }
    };

    /**
     * Static factory method for building an enabledService.
     *
     * @param endpoint        the service's endpoint URL.
     * @param registeredScheme The service's scheme pattern.
     * @return an enabledService if both parameters are not absent
     */
    public static LoggedOptional<EnabledService> create(final Option2<String> endpoint,
                                                           final Option2<String> registeredScheme) {
        // Each absent option becomes a failure with its own message, and combine builds a service
        // only when both are present.
        final LoggedOptional<SimpleUrl> endpointUrl = LoggedOptional
                .fromOption(endpoint, "Endpoint for media service was not defined")
                .map(STRING_TO_URL);
        final LoggedOptional<String> scheme = LoggedOptional.fromOption(registeredScheme,
                "Scheme for media service was not defined");

        return LoggedOptional.combine(
            endpointUrl,
            scheme,
            new BiFunction<SimpleUrl, String, EnabledService>() {
                public EnabledService apply(final SimpleUrl url, final String registered) {
                    // The registered scheme is turned into a regex once, here, so matchesScheme
                    // never rebuilds it.
                    return new EnabledService(url, EnabledService.schemeToRegex(registered));
                }
            }
        );
    }

    private static final Function<String,SimpleUrl> STRING_TO_URL = new Function<String, SimpleUrl>() {
        public SimpleUrl apply(final String value) {
            return SimpleUrl.simpleUrl(value);
        }
    };

    private EnabledService(final SimpleUrl endpoint,
                           final String scheme) {
        this.endpoint = endpoint;
        this.schemePattern = scheme;
    }

    /**
     * Determines if the scheme of the URL provided matches this enabledService's pattern.
     *
     * @param url A URL string that should be checked against this enabledService's pattern string.
     * @return true if the pattern matches the URL
     */
    public boolean matchesScheme(final String url) {
        // String.matches needs the whole URL to match, so a scheme with no trailing wildcard
        // rejects URLs that carry extra text after it.
        return url.matches(schemePattern);
    }

    static String schemeToRegex(final String contains) {
        // the literal text read since the last wildcard
        StringBuilder scheme = new StringBuilder();

        // the regex pattern built from the scheme entry
        final StringBuilder pattern = new StringBuilder();

        // split the scheme string into parts based on wildcards, escaping the static parts so they're regex safe and replacing each wildcard with a lazy match of one or more characters
        for ( int i = 0; i < contains.length(); i++ ) {
            if ( contains.charAt(i) == '*' ) {
                // Skips empty literals so leading or doubled wildcards add no empty quote blocks.
                if ( scheme.length() != 0 ) {
                    pattern.append( Pattern.quote(scheme.toString()) );
                }
                pattern.append(".+?");
                scheme = new StringBuilder();
            } else {
                scheme.append(contains.charAt(i));
            }
        }
        // Literal text after the last wildcard, or the whole scheme if it has no wildcard.
        final String attributeScheme = scheme.toString();
        if ( !attributeScheme.isEmpty() ) {
            pattern.append(Pattern.quote(attributeScheme));
        }
        return pattern.toString();
    }

    /**
     * Returns this EnabledService's Endpoint URL.
     *
     * @return a URL
     */
    public SimpleUrl getEndpoint() {
        return endpoint;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("EnabledService{");
        sb.append("endpoint=").append(endpoint);
        sb.append(", scheme='").append(schemePattern).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof EnabledService)) {
            return false;
        }
        final EnabledService other = (EnabledService) obj;
        // Compares the generated regex, so two schemes that produce the same pattern compare
        // equal.
        return schemePattern.equals(other.schemePattern) && endpoint.eq(other.endpoint);
    }

    @Override
    public int hashCode() {
        return schemePattern.hashCode();
    }
}
