/*
 * Reads a list marker such as "iv.", "b)" or "3." from a buffer and sets the HTML list type ("i",
 * "I", "a", "A" or "") and the startFrom number. setListTypeFromList tries lowercase roman,
 * uppercase roman, lowercase letter, any letter and then digits, in that order. It sets
 * type_changed when the type differs from the previous call. last_alpha_character is kept across
 * calls and decides whether a single ambiguous letter such as "c" continues a lettered list
 * instead of being read as a roman numeral.
 */
package com.lorvoria.editlive.java2.editor.wordimport;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.lists.ListTypeConverter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ListType {

    private static final Log log = LogFactory.getLog(ListType.class);

    private String listType;
    /**
     * Null after reset, so the first marker of a list never counts as a type change.
     */
    private String previousType;
    /**
     * Anchored with \A and \Z, so the pattern must match the whole candidate, covering numerals up
     * to 4999. Every group is optional, which lets an empty string match;
     * get_roman_numerals_length rejects that case.
     */
    private static final Pattern lowerCaseRomanNumeralPattern = Pattern.compile("\\Am{0,4}(cm|cd|d?c{0,3})(xc|xl|l?x{0,3})(ix|iv|v?i{0,3})\\Z");
    private static final Pattern upperCaseRomanNumeralPattern = Pattern.compile("\\AM{0,4}(CM|CD|D?C{0,3})(XC|XL|L?X{0,3})(IX|IV|V?I{0,3})\\Z");
    private boolean type_changed;
    /**
     * Package-visible so that ListBuilder.getList can set it to 0.
     */
    int startFrom;
    /**
     * Letter of the most recent alphabetic marker, or '\0' after a roman or numbered marker or
     * after reset.
     */
    private char last_alpha_character;

    public boolean isType_changed() {
        return type_changed;
    }

    void reset() {
        type_changed = false;
        previousType = null;
        last_alpha_character = 0x0;
    }

    public void setType_changed(boolean b) {
        type_changed = b;
    }

    String getListType() {
        return listType;
    }

    public int getStartFrom() {
        return startFrom;
    }

    /**
     * For example, a previous type of "a" followed by a marker read as "i" sets type_changed.
     */
    int setListTypeFromList(int index_from, StringBuffer buffer) {
        type_changed = false;
        listType = null;
        int indexOfListType = getTypeAndStartFrom(buffer, index_from);
        if (previousType != null && !previousType.equals(listType))
            type_changed = true;
        previousType = listType;
        return indexOfListType;
    }

    /**
     * Roman checks must come before the letter checks because i, v, x, l, c, d and m are also
     * letters. The returned index is just past a roman numeral, unchanged for a letter, and at the
     * last digit for a number.
     */
    private int getTypeAndStartFrom(StringBuffer buffer, int indexOfListType) {
        int lower_case_roman_numeral_start = get_lower_case_roman_numerals_length(indexOfListType, buffer);
        if (lower_case_roman_numeral_start > 0)
            return lower_case_roman_numeral_type(buffer, indexOfListType, lower_case_roman_numeral_start);

        int upper_case_roman_numeral_start = get_upper_case_roman_numerals_length(indexOfListType, buffer);
        if (upper_case_roman_numeral_start > 0)
            return upper_case_roman_numeral_type(buffer, indexOfListType, upper_case_roman_numeral_start);

        if (typeIsLowerCaseLetters(indexOfListType, buffer)) {
            lowerAlphaType(buffer, indexOfListType);
            return indexOfListType;
        }
        if (typeIsLetter(indexOfListType, buffer)) {
            upperAlphaType(buffer, indexOfListType);
            return indexOfListType;
        }
        return defaultType(buffer, indexOfListType);
    }

    private int lower_case_roman_numeral_type(StringBuffer buffer, int indexOfListType, int lengthOfRomanNumeral) {
        listType = "i";
        return roman_numeral_type(buffer, indexOfListType, lengthOfRomanNumeral);
    }

    private int upper_case_roman_numeral_type(StringBuffer buffer, int indexOfListType, int lenghtOfRomanNumeral) {
        listType = "I";
        return roman_numeral_type(buffer, indexOfListType, lenghtOfRomanNumeral);
    }

    private int roman_numeral_type(StringBuffer buffer, int indexOfListType, int lengthOfRomanNumeral) {
        // For example, "xiv." gives a length of 3 and the numeral "xiv", which ListTypeConverter
        // turns into startFrom.
        String numeral = buffer.substring(indexOfListType, indexOfListType + lengthOfRomanNumeral);
        startFrom = ListTypeConverter.convertFromRoman(numeral);
        last_alpha_character = 0x0;
        return indexOfListType + lengthOfRomanNumeral;
    }

    private void lowerAlphaType(StringBuffer buffer, int indexOfListType) {
        listType = "a";
        last_alpha_character = buffer.charAt(indexOfListType);
        // For example, 'c' - 'a' + 1 gives startFrom 3.
        startFrom = last_alpha_character - 'a' + 1;
    }

    private void upperAlphaType(StringBuffer buffer, int indexOfListType) {
        listType = "A";
        last_alpha_character = buffer.charAt(indexOfListType);
        startFrom = last_alpha_character - 'A' + 1;
    }

    private int defaultType(StringBuffer buffer, int indexOfListType) {
        listType = "";
        last_alpha_character = 0x0;
        return get_numeral_for(indexOfListType, buffer.substring(indexOfListType));
    }

    /**
     * Finds the first run of digits anywhere in substring, not only at its start. For example,
     * "12." gives startFrom 12 and returns indexOfListType + 1, the position of the last digit.
     * With no digits, startFrom is 1 and the index is returned unchanged.
     */
    int get_numeral_for(int indexOfListType, String substring) {
        Pattern digits = Pattern.compile("\\d+");
        Matcher matcher = digits.matcher(substring);
        if (matcher.find()) {
            String result = matcher.group();
            startFrom = Integer.parseInt(result);
            return indexOfListType + result.length() - 1;
        }
        else {
            startFrom = 1;
            return indexOfListType;
        }
    }

    private boolean typeIsLetter(int indexOfListType, StringBuffer buffer) {
        return Character.isLetter(buffer.charAt(indexOfListType));
    }

    private boolean typeIsLowerCaseLetters(int indexOfListType, StringBuffer buffer) {
        return Character.isLowerCase(buffer.charAt(indexOfListType));
    }

    private int get_lower_case_roman_numerals_length(int indexOfListType, StringBuffer buffer) {
        return get_roman_numerals_length(indexOfListType, buffer, lowerCaseRomanNumeralPattern);
    }

    private int get_upper_case_roman_numerals_length(int indexOfListType, StringBuffer buffer) {
        return get_roman_numerals_length(indexOfListType, buffer, upperCaseRomanNumeralPattern);
    }

    /**
     * The candidate runs from the index up to the terminator chosen by getPossibleEndOfNumeral. A
     * single letter that looks alphabetic is refused, and the pattern must then match the whole
     * candidate. For example, "iv." gives 2, and -1 means not roman.
     */
    private int get_roman_numerals_length(int indexOfListType, StringBuffer buffer, Pattern roman_numeral_matcher) {
        int endOfPossibleNumeral = getPossibleEndOfNumeral(indexOfListType, buffer);
        if (endOfPossibleNumeral > 0) {
            String romanNumeral = buffer.substring(indexOfListType, endOfPossibleNumeral);
            if (probably_should_be_alpha_list_item(romanNumeral))
                return -1;
            // A candidate holding "&nbsp;" is never taken as roman.
            if (!romanNumeral.contains("&nbsp;")) {
                Matcher matcher = roman_numeral_matcher.matcher(romanNumeral);
                if (matcher.find() && matcher.start() != matcher.end())
                    return matcher.end() - matcher.start();
            }
        }
        return -1;
    }

    /**
     * Only a candidate of one character can be taken as a letter instead; longer ones such as "ii"
     * stay roman when they match.
     */
    private boolean probably_should_be_alpha_list_item(String romanNumeral) {
        return romanNumeral.length() <= 1 && checking(romanNumeral);
    }

    private boolean checking(String romanNumeral) {
        // At the start of a list only c, d, l and m count as letters, so "c." starts a lettered
        // list at 3 while "i." starts a roman list. Inside a lettered list, a letter that follows
        // the previous one counts as a letter, so "i" after "h" is item 9.
        return last_alpha_character == '\0' ? check_start_of_list(romanNumeral) : check_when_not_start_of_list(romanNumeral);
    }

    private boolean check_start_of_list(String romanNumeral) {
        char[] romans = {'c', 'd', 'l', 'm'};
        for (char roman : romans)
            if (could_be_alpha_at_start_of_list(romanNumeral, roman))
                return true;
        return false;
    }

    private boolean check_when_not_start_of_list(String romanNumeral) {
        char[] romans = {'i', 'v', 'x', 'c', 'd', 'l', 'm'};
        for (char roman : romans)
            if (should_be_alpha(romanNumeral, roman))
                return true;
        return false;
    }

    private boolean could_be_alpha_at_start_of_list(String romanNumeral, char roman) {
        char roman_char = romanNumeral.charAt(0);
        return roman == roman_char || Character.toUpperCase(roman) == Character.toUpperCase(roman_char);
    }

    private boolean should_be_alpha(String romanNumeral, char letter) {
        // The expected previous letter is the one before in the alphabet, for example 'u' for 'v'.
        // The second check compares in uppercase, so "V" after "U" also counts as a letter.
        char expected_previous = (char) (letter - 1);
        char roman = romanNumeral.charAt(0);
        return should_be_alpha(letter, expected_previous, roman) ||
               should_be_alpha(Character.toUpperCase(letter), Character.toUpperCase(expected_previous), Character.toUpperCase(roman));

    }

    private boolean should_be_alpha(char letter, char expected_previous, char roman) {
        return roman == letter && last_alpha_character == expected_previous;
    }

    /**
     * Uses ")" if it appears before the next '<', otherwise "." if it appears before that tag, and
     * -1 otherwise; for example, "ii) text<" ends at the ")".
     */
    private int getPossibleEndOfNumeral(int indexOfListType, StringBuffer buffer) {
        int indexOfClosingBracket = buffer.indexOf(")", indexOfListType);
        int indexOfFullStop = buffer.indexOf(".", indexOfListType);
        int indexOfNextTag = buffer.indexOf("<", indexOfListType);
        return (indexOfClosingBracket > 0 && indexOfClosingBracket < indexOfNextTag) ?
                indexOfClosingBracket : (indexOfFullStop < indexOfNextTag) ? indexOfFullStop : -1;
    }
}
