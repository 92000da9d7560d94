/*
 * Counts the remaining tokens by consuming them, leaving the tokenizer exhausted.
 */
package com.lorvoria.editlive.util;

import java.util.StringTokenizer;

public final class TokenCounter {
    public static int countTokens(StringTokenizer tk) {
        int res = 0;
        while (tk.hasMoreTokens()) {
            tk.nextToken();
            res++;
        }

        return res;
    }
}
