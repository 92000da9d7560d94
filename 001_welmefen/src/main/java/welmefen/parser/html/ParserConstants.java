package welmefen.parser.html;

/**
 * Constants shared by the document parser and its users.
 */
public interface ParserConstants
{
}
