package com.lorvoria.numerals;

import com.lorvoria.numbering.NumberParser;

/**
 * List numbers as roman numerals (lower case) and letters (a, b, ... z, aa, ...).
 */
public final class Numerals {

    private static final int[] VALUES = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
    private static final String[] NUMERALS = {"m", "cm", "d", "cd", "c", "xc", "l", "xl", "x", "ix", "v", "iv", "i"};

    private Numerals() {
    }

    public static int parseRoman(final String numeral) {
        return NumberParser.parseRoman(numeral);
    }

    public static int parseAlpha(final String letters) {
        return NumberParser.parseAlpha(letters);
    }

    /**
     * 4 is iv, 1990 is mcmxc; numbers below 1 have no numeral and give "".
     */
    public static String formatRoman(final int value) {
        final StringBuilder numeral = new StringBuilder();
        int rest = value;
        for(int i = 0; i < VALUES.length; i++) {
            while(rest >= VALUES[i]) {
                numeral.append(NUMERALS[i]);
                rest -= VALUES[i];
            }
        }
        return numeral.toString();
    }

    /**
     * 1 is a, 26 is z, 27 is aa; numbers below 1 give "".
     */
    public static String formatAlpha(final int value) {
        final StringBuilder letters = new StringBuilder();
        for(int rest = value; rest > 0; rest = (rest - 1) / 26) {
            letters.insert(0, (char)('a' + (rest - 1) % 26));
        }
        return letters.toString();
    }
}
