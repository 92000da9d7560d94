/*
 * Stand-in for part of the equation engine's MathML parsing, which is not rebuilt (see README).
 * It parses with the JDK's XML parser and builds the element tree (Box) of the equation.
 */
package welmefen.parser.mathml;

public class ParseException extends Exception {
    private final int errorOffset;

    public ParseException(String message) {
        this(message, -1);
    }

    /** The message names the token the tokenizer stopped at. */
    public ParseException(String message, Tokenizer at) {
        this(message + at.position(), -1);
    }

    public ParseException(String message, int errorOffset) {
        super(message);
        this.errorOffset = errorOffset;
    }

    /** @return where in the source the error is, or -1 */
    public int getErrorOffset() {
        return errorOffset;
    }
}
