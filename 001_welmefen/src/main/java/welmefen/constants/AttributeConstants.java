package welmefen.constants;

/**
 * The keys of the MathML attributes; the code uses the key numbers directly.
 */
public interface AttributeConstants {
}
