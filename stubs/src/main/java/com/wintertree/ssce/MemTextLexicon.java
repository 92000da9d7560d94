/*
 * Stand-in for the spelling engine (commercial, not served): a lexicon held in memory, to which
 * the editor adds ignored and custom words.
 */
package com.wintertree.ssce;

public class MemTextLexicon extends Lexicon implements EditableLexicon {

    public MemTextLexicon() {
    }

    public void addWord(String word) throws LexiconUpdateException {
        if (word == null || word.trim().length() == 0) {
            throw new LexiconUpdateException("Empty word");
        }
        put(word.trim());
    }
}
