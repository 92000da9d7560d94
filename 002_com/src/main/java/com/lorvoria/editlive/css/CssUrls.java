/*
 * Strips a leading `url(` from a CSS value, plus the closing parenthesis when present, so
 * `url(a.png)` and `url(a.png` both give `a.png`; other values come back unchanged.
 */
package com.lorvoria.editlive.css;

public final class CssUrls {
    public static String unwrapUrl(final String v) {
        if (v.startsWith("url(")) {
            if (v.endsWith(")")) {
                return v.substring("url(".length(), v.length() - 1);
            } else {
                return v.substring("url(".length());
            }
        } else {
            return v;
        }
    }
}
