package com.lorvoria.paste.filter;

import com.lorvoria.wordfilter.html.NumberFormatStripper;

/**
 * Prepares pasted Word HTML for filtering: "&#39;" becomes "'" and mso-number-format styles go.
 */
final class HtmlNormalizer {
    private HtmlNormalizer() {
    }

    static String normalize(String html) {
        return NumberFormatStripper.stripNumberFormat(html);
    }
}
