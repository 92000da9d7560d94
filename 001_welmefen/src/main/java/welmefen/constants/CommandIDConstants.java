package welmefen.constants;

/**
 * The ids of the editor commands; the code uses the id numbers directly.
 */
public interface CommandIDConstants {
}
