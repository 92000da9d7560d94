package com.lorvoria.p.cleaner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The first tidy-up of HTML pasted from Microsoft Office: it drops what only Office reads
 * (conditional comments, the XML islands, Office-namespaced tags such as o:p, the Mso classes and
 * the mso- style declarations) and leaves the rest of the markup as it was. The mso-list
 * declarations stay, as the list conversion that follows reads the list levels from them.
 * In mode 0 the other style declarations are kept; in any other mode they go too.
 */
public final class MarkupCleaner {

    private static final int FLAGS = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;

    private static final Pattern CONDITIONAL_COMMENT = Pattern.compile("<!--\\[if[^\\]]*\\]>.*?<!\\[endif\\]-->", FLAGS);
    private static final Pattern DOWNLEVEL_CONDITIONAL = Pattern.compile("<!\\[(?:if[^\\]]*|endif)\\]>", FLAGS);
    private static final Pattern XML_ISLAND = Pattern.compile("<xml>.*?</xml>", FLAGS);
    private static final Pattern NAMESPACED_TAG = Pattern.compile("</?[a-z]+:[a-z0-9]+(?:\\s[^>]*)?>", FLAGS);
    private static final Pattern MSO_CLASS = Pattern.compile("\\s+class\\s*=\\s*(?:\"Mso[^\"]*\"|'Mso[^']*'|Mso[^\\s>]*)", FLAGS);
    private static final Pattern STYLE_ATTRIBUTE = Pattern.compile("\\s+style\\s*=\\s*(\"[^\"]*\"|'[^']*')", FLAGS);

    private MarkupCleaner() {
    }

    public static String clean(final String html, final int mode) {
        String clean = CONDITIONAL_COMMENT.matcher(html).replaceAll("");
        clean = DOWNLEVEL_CONDITIONAL.matcher(clean).replaceAll("");
        clean = XML_ISLAND.matcher(clean).replaceAll("");
        clean = NAMESPACED_TAG.matcher(clean).replaceAll("");
        clean = MSO_CLASS.matcher(clean).replaceAll("");
        return cleanStyles(clean, mode == 0);
    }

    /**
     * Keeps in each style attribute its mso-list declaration and, when asked, its declarations
     * that are not Office's own; an attribute left empty is dropped.
     */
    private static String cleanStyles(final String html, final boolean keepStyles) {
        final Matcher m = STYLE_ATTRIBUTE.matcher(html);
        final StringBuffer out = new StringBuffer(html.length());
        while(m.find()) {
            final String quoted = m.group(1);
            final char quote = quoted.charAt(0);
            final StringBuilder kept = new StringBuilder();
            for(final String declaration : quoted.substring(1, quoted.length() - 1).split(";")) {
                final String d = declaration.trim();
                final String name = d.toLowerCase();
                if(name.startsWith("mso-list") || (keepStyles && d.length() > 0 && !name.startsWith("mso-"))) {
                    if(kept.length() > 0) {
                        kept.append(';');
                    }
                    kept.append(d);
                }
            }
            m.appendReplacement(out, Matcher.quoteReplacement(kept.length() == 0 ? "" : " style=" + quote + kept + quote));
        }
        m.appendTail(out);
        return out.toString();
    }
}
