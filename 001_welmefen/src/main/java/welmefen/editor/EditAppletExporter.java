package welmefen.editor;

/**
 * A window that exports its equation as an applet tag, with the applet options.
 * With defaultValue true the getters give the default rather than the current option.
 */
public interface EditAppletExporter
{
  public int getAppletPtSize(boolean defaultValue);
  public String getCodebaseURL(boolean defaultValue);
  public String getBackgroundColor(boolean defaultValue);
  public String getForegroundColor(boolean defaultValue);
  public void setAppletOptions(int appletPointSize, String codebaseURL, String background, String foreground);
  public void eqCopyAsApplet();
  public void eqSaveAsApplet();
}
