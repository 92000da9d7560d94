/*
 * Stand-in for the spelling engine (commercial, not served): rates how near a suggested word is
 * to a misspelt one.
 */
package com.wintertree.ssce;

public interface WordComparator {

    /** 100 for the same word, down to 0 for words that have nothing in common. */
    int compare(String word, String candidate);
}
