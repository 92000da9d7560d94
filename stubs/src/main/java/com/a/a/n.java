/*
 * Stand-in for the name-mangled spelling engine's text lexicon, written from its callers: a text
 * lexicon of the spelling engine stand-in (one word a line, a tab after the word followed by its
 * replacement).
 */
package com.a.a;

import com.wintertree.ssce.StreamTextLexicon;

import java.io.IOException;
import java.io.InputStream;

public class n extends g {

    public n(final InputStream stream) throws IOException {
        super(new StreamTextLexicon(stream));
    }
}
