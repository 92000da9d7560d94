package com.lorvoria.numbering;

/**
 * Converts list item numbers to and from letters (a, b, ... z, aa, ab, ...) and Roman numerals.
 * Numbers are written in lower case; reading ignores case. Text that is not a letter run or a
 * Roman numeral reads as 0.
 */
public final class NumberingUtils {

    private static final int[] ROMAN_VALUES = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
    private static final String[] ROMAN_DIGITS = {"m", "cm", "d", "cd", "c", "xc", "l", "xl", "x", "ix", "v", "iv", "i"};

    private NumberingUtils() {
    }

    /**
     * 1 is "a", 26 is "z", 27 is "aa". Numbers below 1 give "".
     */
    public static String toAlpha(int n) {
        StringBuilder sb = new StringBuilder();
        while (n > 0) {
            n--;
            sb.insert(0, (char) ('a' + n % 26));
            n /= 26;
        }
        return sb.toString();
    }

    public static String formatAlpha(int n) {
        return toAlpha(n);
    }

    /**
     * "a" is 1, "z" is 26, "aa" is 27, in either case.
     */
    public static int alphaToNumber(String s) {
        if (s == null || s.length() == 0) return 0;
        int n = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = Character.toLowerCase(s.charAt(i));
            if (c < 'a' || c > 'z') return 0;
            n = n * 26 + (c - 'a' + 1);
        }
        return n;
    }

    public static int parseAlpha(String s) {
        return alphaToNumber(s);
    }

    /**
     * 4 is "iv", 1999 is "mcmxcix". Numbers below 1 give "".
     */
    public static String toRoman(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ROMAN_VALUES.length; i++) {
            while (n >= ROMAN_VALUES[i]) {
                sb.append(ROMAN_DIGITS[i]);
                n -= ROMAN_VALUES[i];
            }
        }
        return sb.toString();
    }

    public static String formatRoman(int n) {
        return toRoman(n);
    }

    /**
     * A smaller digit before a larger one is subtracted: "iv" is 4, "XL" is 40.
     */
    public static int romanToNumber(String s) {
        if (s == null || s.length() == 0) return 0;
        int total = 0;
        int previous = 0;
        for (int i = s.length() - 1; i >= 0; i--) {
            int v = romanDigit(Character.toLowerCase(s.charAt(i)));
            if (v == 0) return 0;
            if (v < previous) {
                total -= v;
            } else {
                total += v;
                previous = v;
            }
        }
        return total;
    }

    public static int parseRoman(String s) {
        return romanToNumber(s);
    }

    private static int romanDigit(char c) {
        switch (c) {
            case 'i': return 1;
            case 'v': return 5;
            case 'x': return 10;
            case 'l': return 50;
            case 'c': return 100;
            case 'd': return 500;
            case 'm': return 1000;
            default: return 0;
        }
    }
}
