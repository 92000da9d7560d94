/*
 * Stand-in for the spelling engine (commercial, not served): thrown when a word can't be added to a
 * lexicon.
 */
package com.wintertree.ssce;

public class LexiconUpdateException extends Exception {

    public LexiconUpdateException(String message) {
        super(message);
    }
}
