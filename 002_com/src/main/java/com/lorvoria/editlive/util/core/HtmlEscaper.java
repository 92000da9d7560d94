package com.lorvoria.editlive.util.core;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

public final class HtmlEscaper {
    private HtmlEscaper() {
    }

    private static final Log LOG = LogFactory.getLog(HtmlEscaper.class);

    /**
     * Adds escaped versions of various html entities to a StringBuffer.
     *
     * @param from   the original source string
     * @param sb     the StringBuffer to update with the contents of 'from',
     *               but with certain html entities replaced.
     */
    public static void escapeHtml(final String from, final StringBuffer sb) {

        try {
            int next = 0;
            int dblQuot = from.indexOf('"', 0);
            int amp = from.indexOf('&', 0);
            int ltc = from.indexOf('<', 0);
            int gtc = from.indexOf('>', 0);
            while (!((dblQuot < 0 && amp < 0 && ltc < 0 && gtc < 0))) {

                // Characters not found become MAX_VALUE so that min picks the nearest one that
                // exists.
                dblQuot = (dblQuot < 0) ? Integer.MAX_VALUE : dblQuot;
                amp = (amp < 0) ? Integer.MAX_VALUE : amp;
                ltc = (ltc < 0) ? Integer.MAX_VALUE : ltc;
                gtc = (gtc < 0) ? Integer.MAX_VALUE : gtc;
                final int current = Math.min(dblQuot, Math.min(amp, Math.min(ltc, gtc)));
                sb.append(from.substring(next, current));
                if (current == dblQuot) {
                    sb.append("&#34;");
                } else if (current == amp) {
                    sb.append("&#38;");
                } else if (current == ltc) {
                    sb.append("&#60;");
                } else {
                    sb.append("&#62;");
                }
                // Searching resumes after the replaced character. For example, "a<b" appends "a",
                // "&#60;", then "b".
                next = current + 1;
                dblQuot = from.indexOf('"', next);
                amp = from.indexOf('&', next);
                ltc = from.indexOf('<', next);
                gtc = from.indexOf('>', next);
            }
            sb.append(from.substring(next));
        } catch (Exception e) {
            LOG.error("Failed to escape html.", e);
        }
    }
}
