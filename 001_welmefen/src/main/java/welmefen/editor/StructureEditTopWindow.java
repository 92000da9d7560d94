package welmefen.editor;

import welmefen.app.Equation;

/**
 * The window that holds a structure editor panel: its ruler, non-MathML display and
 * toolbar menu settings.
 */
public interface StructureEditTopWindow extends EditTopWindow
{
  public boolean getRulerEnabled();
  public void setRulerEnabled(boolean enabled);
  public String getRulerUnit();
  public void setRulerUnit(String unit);
  public boolean getDisplayFMWarning();
  public void setDisplayFMWarning(boolean show);
  public int getNonMMLDisplayTypes();
  public void setNonMMLDisplayTypes(int types);
  public void setDisplayNonMML(boolean display);
  public Equation getMathMLDocument();
  public String loadToolbarConfigFile();
  public int removeToolbarMenuEntry(String menuName);
  public void addToolbarMenuEntry(String menuName, int commandID);
}
