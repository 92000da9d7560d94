/*
 * Cleans pasted Word HTML. The constructor normalizes the input, and filter() runs filterHtml,
 * which calls cleanMsoHtml; any exception becomes an empty result carrying an error message.
 * cleanMsoHtml passes the markup through MarkupCleaner, then folds a lone direction-bearing span
 * into its paragraph. When styles are kept without list cleaning, it also lowercases class values.
 * Subclasses override filterHtml or cleanMsoHtml to add steps.
 */
package com.lorvoria.paste.filter;

import com.lorvoria.either.LoggedValue;
import com.lorvoria.functional.function.Function;
import com.lorvoria.func.util.ExceptionUtil;
import com.lorvoria.p.cleaner.MarkupCleaner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AbstractWordFilter {
    private boolean keepStyles;
    private String html;
    private boolean cleanLists;

    public AbstractWordFilter(String html, boolean keepStyles, boolean cleanLists) {
        this.html = HtmlNormalizer.normalize(html);
        this.keepStyles = keepStyles;
        this.cleanLists = cleanLists;
    }

    public final LoggedValue<String> filter() {
        return filterSafely();
    }

    private LoggedValue<String> filterSafely() {
        try {
            return filterHtml(this.keepStyles, this.cleanLists, this.html);
        } catch (Exception e) {
            final String out = "";
            final String errMsg = "Failed to filter Word content..\n" + ExceptionUtil.describe(e);
            return LoggedValue.ofMessage(out, errMsg);
        }
    }

    /**
     * Passes cleanMsoHtml's result through an identity flatMap, so a subclass's cleanMsoHtml
     * override decides the final value.
     */
    LoggedValue<String> filterHtml(boolean keepStyles, boolean cleanLists, String html) {
        return cleanMsoHtml(keepStyles, cleanLists, html).flatMap(new Function<String, LoggedValue<String>>() {
            public LoggedValue<String> apply(String html) {
                return LoggedValue.of(html);
            }
        });
    }

    LoggedValue<String> cleanMsoHtml(boolean keepStyles, boolean cleanLists, String html) {
        try {
            String clean = MarkupCleaner.clean(html, (keepStyles ? 0 : 1));
            StringBuilder builder = new StringBuilder(clean);

            // Scans "<p" occurrences from the end backwards. Every edit below touches only text at
            // or after pStartPos, so the part still to be searched keeps its offsets. When no "<p"
            // remains, lastIndexOf gives -1, the decrement makes it -2 and the loop stops.
            for (int pStartPos = builder.length(); pStartPos >= 0; pStartPos--) {
                pStartPos = builder.lastIndexOf("<p", pStartPos);
                int pEndPos = builder.indexOf("</p>", pStartPos);

                if (pStartPos < 0 || pEndPos < 0) {
                    continue;
                }

                /*
                 * Looks for a "<p dir="xxx"><span dir="yyy">" ... "</span></p>" construct.
                 * When the span's direction differs from the paragraph's, the span
                 * is removed and its direction is moved onto the paragraph.
                 */
                String line = builder.substring(pStartPos, pEndPos);

                int spanStartPos = line.indexOf("<span");
                // The span must open directly after the paragraph's first '>'; any text or other
                // tag between them skips this paragraph.
                if (spanStartPos < 0
                        || line.indexOf('>') + 1 != spanStartPos) {
                    continue;
                }

                int spanEndPos = line.indexOf('>', spanStartPos);
                String span = line.substring(spanStartPos, spanEndPos + 1);

                int pDirPos = span.indexOf("dir=");
                if (pDirPos < 0) {
                    continue;
                }

                int spanCloseStart = line.lastIndexOf("</span>");
                // 7 is the length of "</span>", so the closing span must end the paragraph content
                // exactly.
                if (spanCloseStart + 7 != line.length()) {
                    continue;
                }

                int paraDirPos;
                String paraTag = line.substring(0, line.indexOf('>') + 1);
                if ((paraDirPos = paraTag.indexOf("dir=")) < 0) {
                    continue;
                }

                String paraDirection = extractAttribute(paraTag, paraDirPos);
                String spanDirection = extractAttribute(span, pDirPos);

                // Example: <p dir=ltr><span dir=rtl>abc</span></p> becomes <p dir=rtl>abc</p>. The
                // closing span is deleted first and the opening span second, and both lie after
                // the paragraph's dir attribute, so each later offset is still valid when used.
                if (!paraDirection.equals(spanDirection)) {
                    builder.delete(spanCloseStart + pStartPos, line.length() + pStartPos);                   // remove </span>
                    builder.delete(spanStartPos + pStartPos, spanStartPos + span.length() + pStartPos);      // remove <span>
                    builder.replace(paraDirPos + pStartPos,
                            paraDirPos + paraDirection.length() + pStartPos,
                            spanDirection);
                }
            }

            clean = builder.toString();
            if (keepStyles && !cleanLists) {
                clean = lowercaseClassValues(clean);
            }

            return LoggedValue.of(clean);
        } catch (Exception e) {
            final String out = "";
            final String errMsg = "Failed to clean MS Office HTML.\n" + e.getMessage();
            return LoggedValue.ofMessage(out, errMsg);
        }
    }

    /**
     * Takes text from pos up to the next space or '>', whichever comes first; with no space after
     * pos, the '>' ends it. For "<p dir=ltr>" at pos 3 this gives "dir=ltr".
     */
    private static String extractAttribute(String tag, int pos) {
        int delim = tag.indexOf(' ', pos);
        int end = tag.indexOf('>', pos);
        end = delim < end && delim != -1 ? delim : end;
        return tag.substring(pos, end);
    }

    /**
     * Lowercases each class= value up to the next whitespace or '>', so class=MsoNormal becomes
     * class=msonormal.
     */
    private static String lowercaseClassValues(String html) {
        Pattern p = Pattern.compile("(class=)([^>\\s]*)");
        Matcher m = p.matcher(html);
        StringBuffer sb = new StringBuffer();

        while (m.find()) {
            String name = m.group(2).toLowerCase();
            m.appendReplacement(sb, m.group(1) + name);
        }

        m.appendTail(sb);
        html = sb.toString();
        return html;
    }

}
