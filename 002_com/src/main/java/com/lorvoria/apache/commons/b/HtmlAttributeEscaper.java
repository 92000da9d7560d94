package com.lorvoria.apache.commons.b;

/**
 * Escaping helper, written from its callers: a value made safe to stand inside a quoted HTML
 * attribute.
 */
public final class HtmlAttributeEscaper {

    private HtmlAttributeEscaper() {
    }

    /**
     * The value with &amp;, &lt;, &gt; and both quote marks written as entities; null stays null.
     */
    public static String escape(final String value) {
        if (value == null) {
            return null;
        }
        final StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            final char ch = value.charAt(i);
            switch (ch) {
            case '&': out.append("&amp;"); break;
            case '<': out.append("&lt;"); break;
            case '>': out.append("&gt;"); break;
            case '"': out.append("&quot;"); break;
            case '\'': out.append("&#39;"); break;
            default: out.append(ch);
            }
        }
        return out.toString();
    }
}
