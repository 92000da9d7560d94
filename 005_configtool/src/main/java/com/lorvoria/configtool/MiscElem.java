/*
 * Holds the design/code view tab setting, expected to be top, bottom or off.
 */
package com.lorvoria.configtool;

//All other miscellaneous elements from XML doc
public class MiscElem {

  private String tabViewSetting;

  public MiscElem() {
  }

  public String getTabViewSetting() {
    return tabViewSetting;
  }

  public void setTabViewSetting(String tabSetting) {
    tabViewSetting = tabSetting;

    // Stored before the check, so any other value is kept and only reported on standard error.
    if (!tabSetting.equals("top") && !tabSetting.equals("bottom") && !tabSetting.equals("off"))
      System.err.println("Error in MiscElem Class - design/code view tab not either top, bottom or off");
  }

}
