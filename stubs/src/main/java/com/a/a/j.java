package com.a.a;

import com.wintertree.ssce.LexiconUpdateException;
import com.wintertree.ssce.MemTextLexicon;

/**
 * Stand-in for the engine's user lexicon, written from its callers: words are added one at a time
 * to a memory lexicon of the spelling engine stand-in.
 */
public class j extends g {

    public j() {
        super(new MemTextLexicon());
    }

    public void a(final String word) throws LexiconUpdateException {
        ((MemTextLexicon) lexicon).addWord(word);
    }
}
