package welmefen.constants;

/**
 * Product and version information shared by the info classes.
 */
public interface InfoConstants
{
}
