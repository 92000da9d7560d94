package com.lorvoria.numbering;

import java.util.Locale;

/**
 * Reads list numbers written as letters (a, b, ... z, aa, ab, ...) or as roman numerals.
 */
public final class NumberParser {

    private NumberParser() {
    }

    /**
     * a is 1, z is 26, aa is 27; case does not matter.
     */
    public static int parseAlpha(final String letters) {
        int value = 0;
        for(final char c : letters.toLowerCase(Locale.ENGLISH).toCharArray()) {
            if(c < 'a' || c > 'z') {
                throw new NumberFormatException("Not a letter number: " + letters);
            }
            value = value * 26 + (c - 'a' + 1);
        }
        return value;
    }

    /**
     * iv is 4, xii is 12, mcmxc is 1990; case does not matter.
     */
    public static int parseRoman(final String numeral) {
        int value = 0;
        int previous = 0;
        final String s = numeral.toLowerCase(Locale.ENGLISH);
        for(int i = s.length() - 1; i >= 0; i--) {
            final int digit = romanDigit(s.charAt(i), numeral);
            value += digit < previous ? -digit : digit;
            previous = Math.max(previous, digit);
        }
        return value;
    }

    private static int romanDigit(final char c, final String numeral) {
        switch(c) {
            case 'i': return 1;
            case 'v': return 5;
            case 'x': return 10;
            case 'l': return 50;
            case 'c': return 100;
            case 'd': return 500;
            case 'm': return 1000;
            default: throw new NumberFormatException("Not a roman numeral: " + numeral);
        }
    }
}
