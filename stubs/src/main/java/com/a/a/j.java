/*
 * Stand-in for the name-mangled spelling engine's user lexicon, written from its callers: words are
 * added one at a time to a memory lexicon of the spelling engine stand-in.
 */
package com.a.a;

import com.wintertree.ssce.LexiconUpdateException;
import com.wintertree.ssce.MemTextLexicon;

public class j extends g {

    public j() {
        super(new MemTextLexicon());
    }

    public void a(final String word) throws LexiconUpdateException {
        ((MemTextLexicon) lexicon).addWord(word);
    }
}
