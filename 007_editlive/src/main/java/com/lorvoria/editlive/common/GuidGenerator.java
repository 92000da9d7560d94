/*
 * Builds one random identifier string when constructed, and getGuid hands back that same string on
 * every call. generate draws 32 uppercase hex characters, grouped 8-4-4-4-12 between dashes and
 * wrapped in braces, for example {1A2B3C4D-5E6F-7A8B-9C0D-1E2F3A4B5C6D}.
 */
package com.lorvoria.editlive.common;

import java.util.Random;

/**
 * Small class to generate a guid, (Globally Unique IDentifier)
 */
public class GuidGenerator {
    String guid = new String();

    char[] hexDigits = {
        '0',
        '1',
        '2',
        '3',
        '4',
        '5',
        '6',
        '7',
        '8',
        '9',
        'A',
        'B',
        'C',
        'D',
        'E',
        'F'
    };
    /**
     * Each instance has its own java.util.Random, so a fresh value needs a fresh GuidGenerator.
     */
    Random random = new Random();

    public GuidGenerator() {
        guid = generate();
    }

    public String getGuid() {
        return guid;
    }

    private String generate() {
        // groups of 8, 4, 4, 4 and 12 random hex characters
        StringBuffer sbGuid = new StringBuffer().append('{');
        for(int i=0;i< 8;i++)
            sbGuid.append(randomHexChar());
        sbGuid.append('-');
        for(int i=0;i< 4;i++)
            sbGuid.append(randomHexChar());
        sbGuid.append('-');
        for(int i=0;i< 4;i++)
            sbGuid.append(randomHexChar());
        sbGuid.append('-');
        for(int i=0;i< 4;i++)
            sbGuid.append(randomHexChar());
        sbGuid.append('-');
        for(int i=0;i< 12;i++)
            sbGuid.append(randomHexChar());

        sbGuid.append('}');
        return sbGuid.toString();
    }

    private char randomHexChar() {
        // nextInt(16) yields 0 to 15, which indexes exactly the sixteen entries of hexDigits.
        return hexDigits[random.nextInt(16)];
    }
}
