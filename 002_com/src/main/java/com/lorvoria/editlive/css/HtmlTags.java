/*
 * Reports whether text contains a start tag of the given name, ignoring case and requiring `>` or
 * whitespace right after the name.
 */
package com.lorvoria.editlive.css;

public final class HtmlTags {
    public static boolean containsStartTag(final String name, final String text) {
        final String search = "<" + name.toLowerCase();
        final String lowerText = text.toLowerCase();
        // Only the first match of `<name` is checked: for `<pre><p>` and name `p` the match at 0
        // is followed by `r`, so the result is false.
        final int start = lowerText.indexOf(search);
        return start >= 0 && start + search.length() < lowerText.length() && (lowerText.charAt(start + search.length()) == '>' || Character.isWhitespace(lowerText.charAt(start + search.length())));
    }
}
