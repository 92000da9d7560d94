package com.lorvoria.apache.commons.cookie;

import org.apache.commons.httpclient.Cookie;

/**
 * Turns a single cookie into the text used in a cookie request header.
 */
public interface CookieSpec {

    /**
     * Creates a cookie header <tt>String</tt> from the given {@link Cookie}.
     *
     * @param cookie {@link Cookie} instance
     * @return String header string
     */
    java.lang.String formatCookie(Cookie cookie);
}
