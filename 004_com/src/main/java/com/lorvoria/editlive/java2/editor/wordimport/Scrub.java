/*
 * Cleans pasted Word HTML in two stages: replaces each "&#39;" with an apostrophe, then removes
 * "mso-number-format:" declarations one at a time, each time scanning from the first occurrence
 * until none remain. Each pass removes at least the property name, so the loop ends.
 */
package com.lorvoria.editlive.java2.editor.wordimport;

/**
 * Converts "&#39;" to apostrophes and strips every "mso-number-format:" declaration, including its
 * value and ending ';'.
 */
public class Scrub {
    private Scrub() {}

    public static String scrub(String html) {
        return new Scrub().clean(html);
    }

    private String clean(String cfHTML) {
        final String temp = cfHTML.replaceAll("&#39;", "'");
        buffer = new StringBuffer(temp);
        // Each pass deletes the first remaining occurrence; the loop stops when
        // removeMSONumberFormatStyles finds none.
        while (removeMSONumberFormatStyles()) {

        }
        return buffer.toString();
    }

    private static final String MSO_NUMBER_FORMAT = "mso-number-format:";

    private boolean removeMSONumberFormatStyles() {
        int mso_number_format_index = buffer.indexOf(MSO_NUMBER_FORMAT);
        if (mso_number_format_index < 0) {
            return false;
        }
        int start = mso_number_format_index + MSO_NUMBER_FORMAT.length();
        int index = find_one_instance(start);
        delete(start, index);
        return true;
    }

    /**
     * Returns the exclusive end of the value. A ';' outside double quotes is included, and so is
     * the buffer's last character, while a ' > < or } seen outside quotes is kept. Example: in
     * {mso-number-format:"0\.00";} the ';' ends the value, which leaves {}.
     */
    private int find_one_instance(int start) {
        int index = start;
        boolean not_done = start < buffer.length();
        boolean in_quote = false;
        char previous = 0;
        while (not_done) {
            char c = buffer.charAt(index);
            // Outside a quoted format, the end of the attribute, rule or tag also ends the value;
            // that character is kept.
            if (!in_quote && ends_declaration(c)) {
                return index;
            }
            // A double quote preceded by a backslash does not toggle quoting, and the terminator
            // check runs first, so a ' inside double quotes does not end the value.
            if (unquoted_double_quote(previous, c)) {
                in_quote = !in_quote;
            }
            if (done(index, in_quote, c)) {
                not_done = false;
            }
            index++;
            previous = c;
        }
        return index;
    }

    private boolean done(int index, boolean in_quote, char c) {
        boolean end = c == ';' && !in_quote;
        return index == buffer.length() - 1 || end;
    }

    private boolean ends_declaration(char c) {
        return c == '\'' || c == '>' || c == '<' || c == '}';
    }

    private boolean unquoted_double_quote(char previous, char c) {
        return c == '"' && previous != '\\';
    }

    /**
     * Removal starts at the property name itself, so the whole declaration goes.
     */
    private void delete(int start, int end) {
        int beginning = start - MSO_NUMBER_FORMAT.length();
        if (beginning > -1) {
            buffer.delete(beginning, end);
        }
    }

    private StringBuffer buffer;
}
