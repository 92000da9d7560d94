/*
 * Classifies one list marker string, such as a bullet, "3." or "(b)", into a ListStyle and, for
 * ordered styles, a value. It uses the previous marker to settle ambiguous letters. Bullets are
 * tried first, then a bracketed or dotted number or letter run; anything matching neither becomes
 * UNORDERED. NONE is the shared NO_TYPE instance that ListStack.peek returns for an empty stack.
 */
package com.lorvoria.paste.lists;

import com.lorvoria.numbering.NumberingUtils;
import com.lorvoria.text.CharUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ListMarker {

    private static final Pattern bulletPattern = Pattern.compile("([\u00B7\u00A7\u2022\u2043\u25A1o-]" + // list bullets
            "|\u00D8" + // <- the letter O with stroke
            "|&middot;" + // <- HTML entity
            "|<img[^>]*>" + // Or it might be an image
            ")"
    );
    private static final Pattern upperAlphaPattern = Pattern.compile("[A-Z]+");
    private static final Pattern lowerAlphaPattern = Pattern.compile("[a-z]+");

    private static final Pattern upperRomanPattern = Pattern.compile("X?(?:IX|IV|V?I{0,3})");
    private static final Pattern lowerRomanPattern = Pattern.compile("x?(?:ix|iv|v?i{0,3})");

    ListStyle type;
    int value;

    public static final ListMarker NONE = new ListMarker();

    private ListMarker() {
        this.type = ListStyle.NO_TYPE;
    }

    ListMarker(String marker, ListMarker lastMarker) {
        Matcher mb = bulletPattern.matcher(marker);
        // "o" is kept out of the bullet case only when the previous marker was lower-alpha and
        // alphaToNumber("o") is one more than its value, so a lettered list can reach "o".
        if (mb.find() && !(mb.group(1).equals("o")
                && lastMarker.type == ListStyle.LOWER_ALPHA
                && NumberingUtils.alphaToNumber("o") == lastMarker.value + 1)) {
            String bullet = mb.group(1);

            type = bullet.equals("\u00A7")
                    ? ListStyle.SQUARE
                    : bullet.equals("o")
                    ? ListStyle.CIRCLE
                    : ListStyle.UNORDERED;
            return;
        }

        Matcher mn = Pattern.compile("\\(?(\\d+|[a-zA-Z]+)(?:\\)|\\.)?").matcher(marker);
        if (mn.find()) {
            String number = mn.group(1);


            // Letters that continue a lettered sequence, with alphaToNumber giving exactly one
            // more than the previous value, stay alpha even when they would also read as Roman
            // numerals.
            boolean numberingUtilsAskedFirst =
                    (lastMarker.type == ListStyle.LOWER_ALPHA || lastMarker.type == ListStyle.UPPER_ALPHA)
                            && (upperAlphaPattern.matcher(number).find() || lowerAlphaPattern.matcher(number).find())
                            && NumberingUtils.alphaToNumber(number) == lastMarker.value + 1;


            if (numberingUtilsAskedFirst) {
                type = upperAlphaPattern.matcher(number).find()
                        ? ListStyle.UPPER_ALPHA
                        : ListStyle.LOWER_ALPHA;
                value = NumberingUtils.alphaToNumber(number);
            } else {
                // Some letters can be Roman numerals, which are not very helpful
                // if we are defining a list with more than a few items.
                Matcher m;

                // The Roman patterns can match an empty string, and find stops at the first match,
                // so only a number starting with a Roman letter counts. For example, "c" matches
                // empty at index 0 and falls through to alpha. Lower is tried before upper, so "V"
                // reaches the second check.
                m = lowerRomanPattern.matcher(number);
                if (m.find() && !CharUtil.isEmpty(m.group(0))) {
                    type = ListStyle.LOWER_ROMAN;
                    value = NumberingUtils.romanToNumber(number);
                    return;
                }
                m = upperRomanPattern.matcher(number);
                if (m.find() && !CharUtil.isEmpty(m.group(0))) {
                    type = ListStyle.UPPER_ROMAN;
                    value = NumberingUtils.romanToNumber(number);
                    return;
                }

                if (lowerAlphaPattern.matcher(number).find()) {
                    type = ListStyle.LOWER_ALPHA;
                    value = NumberingUtils.alphaToNumber(number);
                } else if (upperAlphaPattern.matcher(number).find()) {
                    type = ListStyle.UPPER_ALPHA;
                    value = NumberingUtils.alphaToNumber(number);
                } else {
                    type = ListStyle.NUMERIC;
                    // Only digits reach here; a run too long for int makes parseInt throw
                    // NumberFormatException.
                    value = Integer.parseInt(number);
                }
            }
        } else {
            type = ListStyle.UNORDERED;
        }
    }
}
