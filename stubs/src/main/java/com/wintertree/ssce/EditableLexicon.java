/*
 * Stand-in for the spelling engine (commercial, not served): a lexicon words can be added to.
 */
package com.wintertree.ssce;

public interface EditableLexicon {

    void addWord(String word) throws LexiconUpdateException;
}
