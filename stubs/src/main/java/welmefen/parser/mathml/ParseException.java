/*
 * Stand-in for part of the equation engine's parsing, which is not rebuilt (see README):
 * a plain tokenizer over the text of a toolbar or MathML file.
 */
package welmefen.parser.mathml;

public class ParseException extends Exception {
    public ParseException(String message) {
        super(message);
    }

    /** The message names the token the tokenizer stopped at. */
    public ParseException(String message, Tokenizer at) {
        super(message + at.position());
    }
    public void getErrorOffset() { }
}
