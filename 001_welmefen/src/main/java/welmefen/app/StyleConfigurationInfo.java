package welmefen.app;

import welmefen.util.HelpInfo;

/**
 * Which parts of the style editor a host shows, and how it treats closing the window.
 * Every part is shown unless the host turns it off.
 */
public class StyleConfigurationInfo
{
  private boolean includeButtons = true;
  private boolean includeStylesToolbar = true;
  private boolean includeGeneralPref = true;
  private boolean includeFontFamilyOption = true;
  private boolean includeGreekUppercaseOption = true;
  private boolean includeParenthesesStretchyOption = true;
  private boolean includeRenderDDDoublestruckOption = true;
  private boolean includeSpacebarOption = true;
  private boolean includeToolbarOption = true;
  private boolean includeAutoItalicOption = true;
  private boolean includeCommonFunctionsOption = true;
  private boolean treatWindowClosingAsOK = false;
  private String defaultStyle = null;

  public boolean includeButtons() { return includeButtons; }
  public void setIncludeButtons(boolean b) { includeButtons = b; }
  public boolean includeStylesToolbar() { return includeStylesToolbar; }
  public boolean includeGeneralPref() { return includeGeneralPref; }
  public void setIncludeGeneralPref(boolean b) { includeGeneralPref = b; }
  public boolean includeFontFamilyOption() { return includeFontFamilyOption; }
  public void setIncludeGreekUppercaseOption(boolean b) { includeGreekUppercaseOption = b; }
  public void setIncludeParenthesesStretchyOption(boolean b) { includeParenthesesStretchyOption = b; }
  public void setIncludeRenderDDDoublestruckOption(boolean b) { includeRenderDDDoublestruckOption = b; }
  public void setIncludeSpacebarOption(boolean b) { includeSpacebarOption = b; }
  public void setIncludeToolbarOption(boolean b) { includeToolbarOption = b; }
  public void setIncludeAutoItalicOption(boolean b) { includeAutoItalicOption = b; }
  public void setIncludeCommonFunctionsOption(boolean b) { includeCommonFunctionsOption = b; }

  /** Closing the window keeps the equation (OK) instead of dropping it (Cancel). */
  public boolean treatWindowClosingAsOK() { return treatWindowClosingAsOK; }
  public void setTreatWindowClosingAsOK(boolean b) { treatWindowClosingAsOK = b; }

  /** The style applied to a new equation, or null. */
  public String getDefaultStyle() { return defaultStyle; }

  /**
   * Sets the kind of help (HelpInfo.HTML_HELP, ...) and where it is found.
   */
  public void setHelp(int helpType, String helpURL)
  {
    HelpInfo.setHelpType(helpType);
    HelpInfo.setHelpURL(helpURL);
  }
}
