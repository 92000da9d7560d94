/*
 * Converts between list item numbers and their alphabetic labels (a, b, ..., z, aa, ...) and their
 * lower-case Roman numeral labels. The alphabetic pair works in a bijective base 26 where a is 1
 * and z is 26, recursing on the leading part. The Roman writer fills a RomanState level by level
 * from the thousands down. The Roman reader consumes a StringBuffer prefix by prefix in the same
 * fixed order and rejects leftovers and over-long runs.
 */
package com.lorvoria.editlive.java2.editor.lists;

public class ListTypeConverter
{

    private ListTypeConverter()
    {
    }

    /**
     * Numbers 1 to 26 map straight to a to z, and larger ones recurse on the quotient. A multiple
     * of 26 ends in 'z' with one less carried: 52 gives convertToAlphabetic(1) plus 'z', which is
     * "az", while 27 gives "a" plus "a", which is "aa".
     */
    public static String convertToAlphabetic(final int itemNum)
    {
        if (itemNum > 26)
        {
            if (itemNum % 26 == 0)
            {
                return new StringBuffer().append(convertToAlphabetic((itemNum / 26) - 1)).append('z').toString();
            }
            else
            {
                return new StringBuffer().append(convertToAlphabetic(itemNum / 26)).append(convertToAlphabetic(itemNum % 26)).toString();
            }
        }
        else
        {
            // 97 is the char code of 'a', so 1 gives 'a' and 26 gives 'z'.
            return String.valueOf((char) ((97 + itemNum) - 1));
        }
    }

    /**
     * Lower-cases the input and sums each letter's value times a power of 26 counted from the
     * right. So "az" is 26 + 1*26 = 52 and "AA" is 1 + 1*26 = 27, and an empty string counts as 1.
     */
    public static int convertFromAlphabetic(final String text)
    {
        final String value = text.toLowerCase();
        int result;

        if (value.length() == 0)
        {
            result = 1;
        }
        else
        {
            if (value.length() == 1)
            {
                final char c = value.charAt(0);
                result = (c + 1) - 'a';
            }
            else
            {
                result = 0;
                for (int i = 0; i < value.length(); i++)
                {
                    final char c = value.charAt((value.length() - 1) - i);
                    final int add = convertFromAlphabetic(String.valueOf(c)) * (int) Math.pow(26, i);
                    result += add;
                }
            }
        }
        return result;
    }

    /**
     * Holds the part of the number still to be written and the Roman text built so far; each
     * update subtracts exactly what it appends.
     */
    static class RomanState
    {
        String romanNumeral = "";
        int numeral;

        /**
         * check is the unit of the level. Taking 0.9, 0.5 and 0.4 of it gives the nine, five and
         * four limits, such as 900, 500 and 400 at the thousands level, and each is used at most
         * once after the run of whole units.
         */
        public void updateLevel(final int check, final String[] value)
        {
            updateMultiple(check, value[0]);
            update((int) (0.9 * check), value[1]);
            update((int) (0.5 * check), value[2]);
            update((int) (0.4 * check), value[3]);
        }

        public void updateMultiple(final int limit, final String romanUnit)
        {
            if (numeral >= limit)
            {
                // Appends the unit once per whole limit, so 3000 at the thousands level gives
                // "mmm" and leaves 0.
                final int times = numeral / limit;
                numeral %= limit;
                romanNumeral = new StringBuffer().append(romanNumeral).append(getNumberOfRomanUnits(times, romanUnit)).toString();
            }
        }

        public void update(final int limit, final String romanUnit)
        {
            if (numeral >= limit)
            {
                numeral -= limit;
                romanNumeral = new StringBuffer().append(romanNumeral).append(romanUnit).toString();
            }
        }

        private static String getNumberOfRomanUnits(final int numeral, final String romanUnit)
        {
            final StringBuffer s = new StringBuffer(romanUnit.length() * numeral);
            for (int i = 0; i < numeral; i++)
            {
                s.append(romanUnit);
            }
            return s.toString();
        }
    }

    /**
     * Worked through for 1994: "m" leaves 994, "cm" leaves 94, "xc" leaves 4 and "iv" leaves 0,
     * giving "mcmxciv". Values below 1 give an empty string, and the thousands run has no cap, so
     * 4000 gives "mmmm".
     */
    public static String convertToRoman(final int numeral)
    {
        final RomanState state = new RomanState();
        state.numeral = numeral;
        state.updateLevel(1000, new String[] {"m", "cm", "d", "cd"});
        state.updateLevel(100, new String[] {"c", "xc", "l", "xl"});
        state.updateLevel(10, new String[] {"x", "ix", "v", "iv"});
        state.updateMultiple(1, "i");
        return state.romanNumeral;
    }

    /**
     * Parses a numeral in any letter case by consuming it from the front. An exception from the
     * helpers or any character left over both end in one IllegalArgumentException that quotes the
     * input, and an empty string parses to 0.
     */
    public static int convertFromRoman(final String romanNumber)
    {
        int result = 0;
        final StringBuffer buffer = new StringBuffer(romanNumber.toLowerCase());

        boolean subMethodThrewIllegalArgumentException = false;

        try
        {
            result = parseRomanNumeral(result, buffer);
        }
        catch (IllegalArgumentException e)
        {
            subMethodThrewIllegalArgumentException = true;
        }

        if ((subMethodThrewIllegalArgumentException) || (buffer.length() > 0))
        {
            throw new IllegalArgumentException(new StringBuffer().append(romanNumber).append(" is not a parsable roman numeral").toString());
        }
        return result;
    }

    /**
     * Each level takes up to three whole units, then the nine form, the five unit and the four
     * form, in that order. For example, "mcmxciv" takes m, cm, xc and iv for 1000 + 900 + 90 + 4 =
     * 1994.
     */
    private static int parseRomanNumeral(final int previous, final StringBuffer buffer)
    {
        int result = previous;
        result = parse1000sTo100s(result, buffer);
        result = parse100sTo10s(result, buffer);
        result = parse10sTo1s(result, buffer);
        result += parseMultipleRomanCharacters(buffer, 'i', 1);
        return result;
    }

    private static int parse1000sTo100s(final int previous, final StringBuffer buffer)
    {
        int result = previous;
        result += parseMultipleRomanCharacters(buffer, 'm', 1000);
        result += parseRomanCharacters(buffer, 'c', 'm', 900);
        result += parseRomanCharacter(buffer, 'd', 500);
        result += parseRomanCharacters(buffer, 'c', 'd', 400);
        return result;
    }

    private static int parse100sTo10s(final int previous, final StringBuffer buffer)
    {
        int result = previous;
        result += parseMultipleRomanCharacters(buffer, 'c', 100);
        result += parseRomanCharacters(buffer, 'x', 'c', 90);
        result += parseRomanCharacter(buffer, 'l', 50);
        result += parseRomanCharacters(buffer, 'x', 'l', 40);
        return result;
    }

    private static int parse10sTo1s(final int previous, final StringBuffer buffer)
    {
        int result = previous;
        result += parseMultipleRomanCharacters(buffer, 'x', 10);
        result += parseRomanCharacters(buffer, 'i', 'x', 9);
        result += parseRomanCharacter(buffer, 'v', 5);
        result += parseRomanCharacters(buffer, 'i', 'v', 4);
        return result;
    }

    private static int parseRomanCharacter(final StringBuffer buffer, final char romanCharacter, final int value)
    {
        if (buffer.length() > 0 && buffer.charAt(0) == romanCharacter)
        {
            buffer.deleteCharAt(0);
            return value;
        }
        return 0;
    }

    private static int parseMultipleRomanCharacters(final StringBuffer buffer, final char romanCharacter, final int value)
    {
        final int result = parseResult(buffer, romanCharacter, value);
        // More than three repeats of a unit are rejected, such as "iiii", which sums to 4 against
        // a limit of 3.
        if (parsedIllegalRomanCharacters(value, result))
        {
            throw new IllegalArgumentException();
        }
        return result;
    }

    private static boolean parsedIllegalRomanCharacters(final int value, final int result)
    {
        return result > (3 * value);
    }

    private static int parseResult(final StringBuffer buffer, final char romanCharacter, final int value)
    {
        int result = 0;
        while (buffer.length() > 0 && buffer.charAt(0) == romanCharacter)
        {
            buffer.deleteCharAt(0);
            result += value;
        }
        return result;
    }

    /**
     * Removes a two-letter subtractive pair, such as "cm", only when both letters are at the
     * front.
     */
    private static int parseRomanCharacters(final StringBuffer buffer, final char firstCharacter, final char secondCharacter, final int value)
    {
        if (buffer.length() > 1 && buffer.charAt(0) == firstCharacter && buffer.charAt(1) == secondCharacter)
        {
            buffer.delete(0, 2);
            return value;
        }
        return 0;
    }


}
