package welmefen.parser.html;

/**
 * Thrown when the input is not well formed where a tag was expected.
 */
public class E_BadSyntax extends Exception
{
	public E_BadSyntax(String message) {
		super(message);
	}
}
