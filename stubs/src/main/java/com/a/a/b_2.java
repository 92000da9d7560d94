/*
 * Stand-in for the name-mangled spelling engine's compressed lexicon, written from its callers: a
 * compressed lexicon of the spelling engine stand-in.
 */
package com.a.a;

import com.wintertree.ssce.CompressedLexicon;

import java.io.IOException;
import java.io.InputStream;

public class b_2 extends g {

    public b_2(final InputStream stream) throws IOException {
        super(new CompressedLexicon(stream));
    }
}
