/*
 * Stand-in for part of the equation engine's parsing, which is not rebuilt (see README):
 * a plain tokenizer over the text of a toolbar or MathML file.
 */
package welmefen.parser.mathml;

/** One token: ttype is -1 at the end, -3 for a word (in sval), else the character itself. */
public class Token {
    public static final int TT_EOF = -1;
    public static final int TT_WORD = -3;
    public int ttype;
    public String sval;

    public Token(int ttype, String sval) {
        this.ttype = ttype;
        this.sval = sval;
    }
}
