/*
 * Reads the number written directly after the first "level" in the content, or 0 when "level" does
 * not appear.
 */
package com.lorvoria.editlive.java2.editor.wordimport.soon.lexer;

public class DefaultLevelLexer implements LevelLexer {
    private static final String DEFAULT = "0";

    public int level(String content) {
        String s = levelString(content, "level");
        // If "level" is followed by no digit, the substring is empty and parseInt throws
        // NumberFormatException.
        return Integer.parseInt(s);
    }

    private String levelString(String content, String marker) {
        int where = content.indexOf(marker);
        if (where < 0) {
            return DEFAULT;
        } else {
            int s = where + marker.length();
            // For "level12 lfo1", the run stops at the space and gives "12".
            int e = runOfDigits(content, s);
            return content.substring(s, e);
        }
    }

    private int runOfDigits(String content, int start) {
        int i = start;
        while (i < content.length() && isDigit(content, i)) {
            i++;
        }
        return i;
    }

    private boolean isDigit(String content, int where) {
        char c = content.charAt(where);
        return Character.isDigit(c);
    }
}
