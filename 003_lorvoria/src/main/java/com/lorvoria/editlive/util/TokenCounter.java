package com.lorvoria.editlive.util;

import java.util.StringTokenizer;

public final class TokenCounter {
    /**
     * Counts the number of tokens left in the specified
     * string tokenizer
     */
    public static int countTokens(StringTokenizer stringtokenizer) {
        // Consumes the tokenizer, unlike StringTokenizer.countTokens. Afterwards it has no tokens
        // left.
        int i = 0;
        while(stringtokenizer.hasMoreTokens()) {
            stringtokenizer.nextToken();
            i++;
        }
        return i;
    }
}
