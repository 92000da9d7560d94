/*
 * Stand-in for the spelling engine (commercial, not served): a text lexicon (one word a line,
 * "word<TAB>replacement" for an auto-change pair) read from a stream into memory.
 */
package com.wintertree.ssce;

import java.io.IOException;
import java.io.InputStream;

public class StreamTextLexicon extends MemTextLexicon {

    public StreamTextLexicon(InputStream in) throws IOException {
        read(in);
    }
}
