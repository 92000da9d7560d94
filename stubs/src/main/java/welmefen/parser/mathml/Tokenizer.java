/*
 * Stand-in for part of the equation engine's parsing, which is not rebuilt (see README):
 * a plain tokenizer over the text of a toolbar or MathML file.
 */
package welmefen.parser.mathml;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;

public class Tokenizer {
    private static final String SPECIAL = "<>/=\"'!?";
    private final PushbackReader in;
    private Token last;
    private boolean pushedBack;

    public Tokenizer(Reader reader) {
        in = new PushbackReader(reader, 2);
    }

    /** @return the next token, whitespace skipped */
    public Token nextToken() {
        Token t;
        do {
            t = nextTokenOrSep();
        } while (t.ttype == ' ');
        return t;
    }

    /** @return the next token; a run of whitespace is one token of type ' ' */
    public Token nextTokenOrSep() {
        if (pushedBack) {
            pushedBack = false;
            return last;
        }
        int c = read();
        if (c < 0) return last = new Token(Token.TT_EOF, null);
        if (Character.isWhitespace((char) c)) {
            StringBuffer b = new StringBuffer();
            while (c >= 0 && Character.isWhitespace((char) c)) {
                b.append((char) c);
                c = read();
            }
            if (c >= 0) unread(c);
            return last = new Token(' ', b.toString());
        }
        if (SPECIAL.indexOf(c) >= 0) return last = new Token(c, String.valueOf((char) c));
        StringBuffer b = new StringBuffer();
        while (c >= 0 && !Character.isWhitespace((char) c) && SPECIAL.indexOf(c) < 0) {
            b.append((char) c);
            c = read();
        }
        if (c >= 0) unread(c);
        return last = new Token(Token.TT_WORD, b.toString());
    }

    /** The last token is returned again by the next call. */
    public void pushBack() {
        pushedBack = true;
    }

    String position() {
        return last == null || last.sval == null ? "" : " (at \"" + last.sval + "\")";
    }

    /** A read error ends the input. */
    private int read() {
        try {
            return in.read();
        } catch (IOException e) {
            return -1;
        }
    }

    private void unread(int c) {
        try {
            in.unread(c);
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }
}
