package welmefen.editor;

import java.awt.Color;

/**
 * A window that exports its equation as MathML, with the MathML output options.
 * With defaultValue true the getters give the default rather than the current option.
 */
public interface EditMathMLExporter
{
  public Color getSchemeColor();
  public Color getSchemeColorDark();
  public int getMarkupType(boolean defaultValue);
  public int getCharEncoding(boolean defaultValue);
  public boolean getStripWhitespace(boolean defaultValue);
  public boolean getUseNSDeclaration(boolean defaultValue);
  public boolean getUseNSPrefix(boolean defaultValue);
  public String getNamespacePrefix(boolean defaultValue);
  public boolean getSetClipboardFormat(boolean defaultValue);
  public void setMathMLOptions(int markupType, int encoding, boolean stripWhitespace, boolean useDeclaration,
      boolean usePrefix, String namespacePrefix, boolean setClipboard);
  public void eqCopyAsMathML();
  public void eqSaveAsMathML();
}
