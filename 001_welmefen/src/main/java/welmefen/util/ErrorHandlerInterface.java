package welmefen.util;

/**
 * Collects the error messages of an operation.
 */
public interface ErrorHandlerInterface
{
  public void print(String message);
  public void reset();
  public boolean errorOccurred();
  public void clearError();
}
