package welmefen.util;

/**
 * Where text output (such as MathML written by the engine) goes.
 */
public interface OutputHandlerInterface
{
  public void println(String s);
}
