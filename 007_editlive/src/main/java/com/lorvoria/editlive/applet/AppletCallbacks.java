package com.lorvoria.editlive.applet;

/**Simple interface which specifies the methods that an applet must implement in order
  * to allow the editor to call them.
  */
public interface AppletCallbacks{

  /**Performed when a custom action (E.g. uploadImages) is clicked.
    * @param actionString the full custom action string.
    */
  public void performAction(String actionString);

  /**Submits an HTML form.
    */
  public void submitForm();

  /**Store editor content back into form.
    */
  public void storeSource();

  /**
    * Returns the value of the NAME parameter.
    * @return the applet name
    */
  public String getAppletName();

}
