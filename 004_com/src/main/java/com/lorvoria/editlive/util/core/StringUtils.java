package com.lorvoria.editlive.util.core;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.tidy.Lexer;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

public class StringUtils {
    private static final Log log = LogFactory.getLog(StringUtils.class);

    private static final String ELLIPSIS = "...";

    private StringUtils() {
    }

    /**
     * <p>Compares two Strings, and returns the index at which the
     * Strings begin to differ.</p>
     *
     *<p>For example,
     *<code>indexOfDifference("i am a machine", "i am a robot") -&gt; 7</code></p>
     *
     *<pre>
     *StringUtils.indexOfDifference(null, null) = -1
     *StringUtils.indexOfDifference("", "") = -1
     *StringUtils.indexOfDifference("", "abc") = 0
     *StringUtils.indexOfDifference("abc", "") = 0
     *StringUtils.indexOfDifference("abc", "abc") = -1
     *StringUtils.indexOfDifference("ab", "abxyz") = 2
     *StringUtils.indexOfDifference("abcde", "abxyz") = 2
     *StringUtils.indexOfDifference("abcde", "xyz") = 0
     *</pre>
     *
     * @param str1  the first String, may be null
     * @param str2  the second String, may be null
     * @return the index where str2 and str1 begin to differ; -1 if they are equal
     */
    public static int indexOfDifference(String str1, String str2) {
        // This covers both arguments being null and the same instance being passed twice.
        if (str1 == str2) {
            return -1;
        }
        if (str1 == null || str2 == null) {
            return 0;
        }
        int i;
        for (i = 0; i < str1.length() && i < str2.length(); ++i) {
            if (str1.charAt(i) != str2.charAt(i)) {
                break;
            }
        }
        // When one string is a prefix of the other, i stops at the shorter length, so "ab" against
        // "abxyz" gives 2.
        if (i < str2.length() || i < str1.length()) {
            return i;
        }
        return -1;
    }

    /**
     * Counts the non-overlapping occurrences of sub in str.
     * Returns 0 if either string is null or empty.
     */
    public static int countMatches(String str, String sub) {
        if (str == null || str.length() == 0 || sub == null || sub.length() == 0) {
            return 0;
        }
        int count = 0;
        // After a match the search resumes past it, so matches never overlap: "aaaa" with "aa"
        // counts 2.
        for (int idx = 0; (idx = str.indexOf(sub, idx)) != -1; idx += sub.length()) {
            count++;
        }
        return count;
    }

    /**
     * Replaces all instances of the search string with the replacement
     * string.
     *
     * @param search  the string to search for, must not be null
     * @param replace the string to replace with, must not be null
     * @param source the original string, must not be null
     * @return a string with the replacements made
     * @throws NullPointerException if the source text is null
     */
    public static String replaceAll(String search, String replace, String source) {
        if (search.length() == 0) return source;

        StringBuffer sb = new StringBuffer(source);
        // Scanning resumes after the inserted text, so the replacement is never searched again.
        // replaceAll("a", "aa", "aa") gives "aaaa" and does not loop.
        for (int pos = 0; sb.indexOf(search, pos) >= 0; pos += replace.length()) {
            pos = sb.indexOf(search, pos);
            sb.replace(pos, pos + search.length(), replace);
        }

        return sb.toString();
    }

    /**
     * Replace all instances of element with attributes eljCustomAttribute in html with
     * their original HTML element.
     * @param html to process
     * @return processed html
     */
    public static String restoreCustomAttributes(String html, EditorCommandHandler edCommand) {
        Map<String, String> customTags = edCommand == null ? Collections.EMPTY_MAP : edCommand.getCustomTagController().getCustomTags();
        return restoreCustomAttributes(html, customTags);
    }

    /**
     * Each known id from the start of "eljCustomAttribute" through the next "end" becomes "<" +
     * tag + ">". Unknown ids are copied as they are. If the tag contains a double quote, the
     * enclosing double-quoted attribute is switched to single quotes, so
     * value="eljCustomAttribute1end" with the tag a href="x" becomes value='<a href="x">'.
     */
    public static String restoreCustomAttributes(String html, Map<String, String> customTags) {
        StringBuffer buf = new StringBuffer();
        boolean changeNextQuote = false;
        for (int pos = 0; pos < html.length();) {
            int newPos = html.indexOf("eljCustomAttribute", pos);
            if (newPos < 0) {
                changeNextQuote = appendContentAndMaybeReplaceFirstQuote(buf, html.substring(pos), changeNextQuote);
                break;
            }
            // If there is no "end" after the marker, the rest of the text is copied unchanged.
            int endPos = html.indexOf("end", newPos);
            if (endPos < 0) {
                changeNextQuote = appendContentAndMaybeReplaceFirstQuote(buf, html.substring(pos), changeNextQuote);
                break;
            }
            endPos += "end".length();

            String id = html.substring(newPos, endPos);
            if (customTags.containsKey(id)) {
                changeNextQuote = appendContentAndMaybeReplaceFirstQuote(buf, html.substring(pos, newPos), changeNextQuote);
                String tagContent = customTags.get(id);
                // This runs before the tag is appended, so lastIndexOf still finds the quote that
                // opens the attribute.
                changeNextQuote = maybeChangePreviousQuote(buf, changeNextQuote, tagContent);
                buf.append('<');
                buf.append(tagContent);
                buf.append('>');
            } else {
                changeNextQuote = appendContentAndMaybeReplaceFirstQuote(buf, html.substring(pos, endPos), changeNextQuote);
            }
            
            pos = endPos;
        }
        return buf.toString();
    }

    /**
     * The quote is only changed when the last double quote comes after the last single quote.
     * Returning true makes the next double quote in later content become a single quote too.
     */
    private static boolean maybeChangePreviousQuote(StringBuffer buf, boolean changeNextQuote, String tagContent) {
        if (!changeNextQuote && tagContent.indexOf('"') >= 0) {
            // change previous quote if script contains quote
            int openingQuote = buf.lastIndexOf("\"");
            int openingSingleQuote = buf.lastIndexOf("'");
            if (openingQuote > openingSingleQuote) {
                buf.setCharAt(openingQuote, '\'');
                return true;
            }
        }
        return changeNextQuote;
    }

    /**
     * Only the first double quote of a segment is replaced. The flag stays set across segments
     * until one is found.
     */
    private static boolean appendContentAndMaybeReplaceFirstQuote(StringBuffer buf, String content, boolean replaceFirstQuote) {
        if (replaceFirstQuote) {
            int quoteIndex = content.indexOf('"');
            if (quoteIndex >= 0) {
                buf.append(content.substring(0, quoteIndex));
                buf.append('\'');
                buf.append(content.substring(quoteIndex + 1));
                return false;
            }
        }
        buf.append(content);
        return replaceFirstQuote;
    }

    /**
     * Replace every tag in html with an id of the form
     * eljCustomAttribute###end, and add a map between the id and the
     * original tag content as an editCommand CustomTag.
     */
    public static String insertCustomAttributes(String html, EditorCommandHandler edCommand) {
        // Everything between '>' and the next '<' is copied. An unclosed '<' copies the rest
        // verbatim. edCommand is dereferenced whenever a complete tag is found, so it must be
        // non-null when the HTML contains one.
        StringBuffer buf = new StringBuffer();
        int pos = 0;
        while (pos < html.length()) {
            int newPos = html.indexOf('<', pos);
            if (newPos < 0) {
                buf.append(html.substring(pos));
                return buf.toString();
            }
            int endPos = html.indexOf('>', newPos);
            if (endPos < 0) {
                buf.append(html.substring(pos));
                return buf.toString();
            }
            endPos += ">".length();

            // The stored tag excludes the angle brackets: "a<b>c" gives
            // "aeljCustomAttribute5endc", with the id mapped to "b" when nextCustomID is 5.
            String tag = html.substring(newPos + 1, endPos - 1);
            String attributeId = new StringBuffer()
            .append("eljCustomAttribute")
            .append(Lexer.nextCustomID)
            .append("end").toString();

            // increase nextCustomID so that it's ready for next tag.
            Lexer.nextCustomID++;

            buf.append(html.substring(pos, newPos));
            buf.append(attributeId);
            edCommand.getCustomTagController().getCustomTags().put(attributeId, tag);

            pos = endPos;
        }
        return buf.toString();
    }

    /**
     * Lower-cases a character at a time, so the copy keeps the text's length (U+0130 grows when the
     * whole string is lower-cased) and offsets found in it hold in the text.
     */
    public static String toLowerCaseKeepingLength(String text) {
        char[] lower = text.toCharArray();
        for (int i = 0; i < lower.length; i++) lower[i] = Character.toLowerCase(lower[i]);
        return new String(lower);
    }

    /**
     * The length must not be negative, or the array allocation throws.
     */
    public static String createStringOfLength(int length, char character) {
        char[] chars = new char[length];
        Arrays.fill(chars, character);
        return new String(chars);
    }

    public static boolean isTagPresent(String tagName, String source) {
        String n = tagName.toLowerCase();
        String s = source.toLowerCase();

        int indexOfTag = s.indexOf(new StringBuffer().append('<').append(n).toString());
        boolean indexExists = indexOfTag >= 0;
        if (!indexExists) return false;

        // The tag only counts when it is followed by '>' or whitespace, so "<b" does not match
        // "<br>".
        for (; indexOfTag >= 0; indexOfTag = s.indexOf(new StringBuffer().append('<').append(n).toString(), indexOfTag + 1)) {
            int indexOfCharacterAfterTag = indexOfTag + n.length() + 1;
            if (indexOfCharacterAfterTag >= s.length()) return false;
            char nextCharacter = s.charAt(indexOfCharacterAfterTag);
            boolean justTheTag = nextCharacter == '>';
            boolean withAttributes = Character.isWhitespace(nextCharacter);
            if (justTheTag || withAttributes) return true;
        }
        return false;
    }

    /**
     * Parses a point size, returning -1 if it is not a valid integer.
     */
    public static int getPointSize(String pointSize) {
        try {
            // A null value also fails to parse, so it returns -1 as well. A configured "-1" cannot
            // be told apart from invalid input.
            return Integer.parseInt(pointSize);
        } catch (NumberFormatException e) {
            log.error("Invalid point size specified in configuration file", e);
            return -1;
        }
    }

    public static int tryParsePositiveInteger(String input, int defaultValue) {
        int integer = tryParseInteger(input, defaultValue);
        // Zero and negative numbers fall back to the default.
        return integer > 0 ? integer : defaultValue;
    }

    public static int tryParseInteger(String input, int defaultValue) {
        try {
            return Integer.parseInt(input);
        } catch (NumberFormatException n) {
            return defaultValue;
        }
    }

    /**
     * An empty string returns true.
     */
    public static boolean isDigits(String lastChars) {
        for (int i = 0; i < lastChars.length(); i++) {
            if (!Character.isDigit(lastChars.charAt(i))) return false;
        }
        return true;
    }

    /**
     * Converts the given integer value into a <b>two digit</b> hexadecimal
     * string representation e.g. 255 will yield the string ff.
     * @param intCode the integer value
     * @return the hexadecimal representation
     */
    public static String toTwoDigitHexString(int intCode) {
        // Only single digits are padded: 10 gives "0a". Values above 255 give more digits, and
        // negative values give eight.
        String strIntermediate = Integer.toHexString(intCode);
        return strIntermediate.length() == 1 ? new StringBuffer().append('0').append(strIntermediate).toString() : strIntermediate;
    }

    public static String repeat(String input, int reps) {
        // reps must not be negative, because the capacity would be negative. Zero gives "".
        StringBuffer sb = new StringBuffer(input.length() * reps);
        for (int i = 0; i < reps; i++) {
            sb.append(input);
        }
        return sb.toString();
    }

    /**
     * regex uses regular expression syntax, and '$' and '\' in the replacement are special.
     */
    public static String replace(String targetString, String regex, String replacement) {
        return targetString.replaceAll(regex, replacement);
    }

    public static boolean isWhitespace(char character) {
        // Character.isWhitespace does not treat the non-breaking space U+00A0 as whitespace, so it
        // is added here.
        return Character.isWhitespace(character) || character == '\u00a0';
    }

    public static boolean isSpace(char character) {
        return character == ' ' || character == '\u00a0';
    }

    /*
     * Return the first maxInsert characters of the string given to this
     * function.
     */
    public static String limitLength(String output, int maxInsert) {
        // maxInsert must not be negative when the string is longer, or substring throws.
        if (output.length() > maxInsert) {
            return output.substring(0, maxInsert);
        }
        return output;
    }

    /**
     * The part of the string after the last c; the whole string when there is no c. For example
     * "/plugins/spell.jar" and '/' give "spell.jar".
     */
    public static String suffixFromLastIndexOf(String str, char c) {
        return str.substring(str.lastIndexOf(c) + 1);
    }

    /**
     * The string without one trailing suffix; for example "notes_elj" less "_elj" is "notes".
     * Other strings are returned unchanged.
     */
    public static String removeSuffix(String str, String suffix) {
        return str.endsWith(suffix) ? str.substring(0, str.length() - suffix.length()) : str;
    }

    public static String removeAllNonHexDigits(String str) {
        // Regex to remove all unwanted characters
        return str.replaceAll("[^0-9A-Fa-f]", "");
    }

    public static boolean isEmpty(String string) {
        // Whitespace-only strings count as empty.
        return string == null || string.trim().length() == 0;
    }

    /**
     * The result is always i + 3 characters long. For i = 5, "abc" gives "abc..." plus two spaces,
     * and "abcdefg" gives "abcde...".
     */
    public static String getStringWithEllipsisOfLength(int i, String longName) {
        char[] spaces = new char[i];
        Arrays.fill(spaces, ' ');
        StringBuffer name = new StringBuffer(longName);
        if (name.length() < i) {
            int extraSpacing = i - name.length();
            name.append(ELLIPSIS);
            name.append(spaces, 0, extraSpacing);
        } else {
            name.delete(i, name.length());
            name.append(ELLIPSIS);
        }
        return name.toString();
    }

    /**
     * Escape single quotes so that the string can be used in a JavaScript
     * string.
     */
    public static String escapeSingleQuotesForJavascript(String text) {
        // it's becomes it\'s.
        return replaceAll("'", "\\'", text);
    }

    public static String removeCSSURL(String string) {
        if (!string.startsWith("url(")) return string;
        // Only the url( wrapper is removed, so "url('a.png')" gives "'a.png'" with its quotes
        // kept.
        return string.endsWith(")") ? string.substring(4, string.length() - 1) : string.substring(4);
    }

    /**
     * Only the ASCII space is dropped; tabs and U+00A0 stay. Empty buffers are left unchanged.
     */
    public static void trimSpace(StringBuffer s) {
        dropSpaceStart(s);
        dropSpaceEnd(s);
    }

    public static void dropSpaceStart(StringBuffer s) {
        int i;
        for(i = 0; i < s.length(); i++) {
            if (s.charAt(i) != ' ') break;
        }
        s.delete(0, i);
    }

    public static void dropSpaceEnd(StringBuffer s) {
        int l = s.length() - 1;
        int j;
        for(j = l; j >= 0; j--) {
            if (s.charAt(j) != ' ') break;
        }
        s.delete(j + 1, l + 1);
    }

    public static void trimWhitespace(StringBuffer s) {
        dropWhitespaceStart(s);
        dropWhitespaceEnd(s);
    }

    public static void dropWhitespaceStart(StringBuffer s) {
        int i;
        for(i = 0; i < s.length(); i++) {
            if (!Character.isWhitespace(s.charAt(i))) break;
        }
        s.delete(0, i);
    }

    public static void dropWhitespaceEnd(StringBuffer s) {
        int l = s.length() - 1;
        int j;
        for(j = l; j >= 0; j--) {
            if (!Character.isWhitespace(s.charAt(j))) break;
        }
        s.delete(j + 1, l + 1);
    }

    /**
     * s must not be empty, or charAt(-1) throws.
     */
    public static boolean endsWithChar(CharSequence s, char c) {
        return s.charAt(s.length() - 1) == c;
    }
}
