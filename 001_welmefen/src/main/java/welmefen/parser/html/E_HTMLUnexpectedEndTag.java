package welmefen.parser.html;

/**
 * Thrown when an end tag matches no open element.
 */
public class E_HTMLUnexpectedEndTag extends Exception
{
	public E_HTMLUnexpectedEndTag(String message) {
		super(message);
	}
}
