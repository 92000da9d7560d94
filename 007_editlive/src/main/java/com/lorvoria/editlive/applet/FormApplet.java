package com.lorvoria.editlive.applet;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.util.core.StringUtils;

import java.applet.AppletContext;

import netscape.javascript.JSObject;
import sun.plugin.javascript.JSContext;

/**This class is used for applets which are embedded into an HTML form
  * and will be using JavaScript as a means of data interchange between the form
  * and editor content.
  */
public class FormApplet extends EditLiveBaseApplet{

  public void init() {
    super.init();
  }

  /**
    * This method overrides the createCommandHandler method in the super class
    * and passes the browser window to the command handler.
    *
    * @return an instance of the editor command handler.
    */
  protected EditorCommandHandler createCommandHandler() {
    EditorCommandHandler commandHandler = super.createCommandHandler();
    // The handler receives the browser window so it can reach page JavaScript. This line is the
    // only difference from the base factory method.
    commandHandler.setUserObject(getWindow());
    return commandHandler;
  }


  /**
    * Stores the editor content in the form element named after getAppletName()
    * (without a trailing "_elj"), and the styles in the element with "_styles" appended.
    */
  private void saveToForm(){
    String formName = getAppletName();
    // Example: a NAME of "story_elj" writes to the form fields "story" and "story_styles". Any
    // other name is used unchanged.
    if (getAppletName().endsWith("_elj")) formName = getAppletName().substring(0, getAppletName().length() - 4);

    // Local images are uploaded first, so the form receives their new links.
    String content = processContent();
    // Only return the body
    if (   getCommandHandler().getReturnBodyOnly().equals("true") || getCommandHandler().getReturnBodyOnly().equalsIgnoreCase("auto") && !getCommandHandler().isHeadIncluded()){
        // Stripping needs both body tags, otherwise the full text is kept. The extracted body is
        // trimmed, and a lone empty paragraph becomes "".
        if ( StringUtils.toLowerCaseKeepingLength(content).indexOf("<body") >= 0 && StringUtils.toLowerCaseKeepingLength(content).indexOf("</body")>=0){
            content = content.substring(StringUtils.toLowerCaseKeepingLength(content).indexOf("<body"));
            content = (content.substring(content.indexOf(">")+1));
            content = content.substring(0, StringUtils.toLowerCaseKeepingLength(content).indexOf("</body")).trim();
            if (content.equalsIgnoreCase("<p>&nbsp;</p>") || content.equalsIgnoreCase("<p>&#160;</p>")) content = "";
        }
    }
    JSObject ledoc = getWindow();
    if (ledoc == null) return;
    JSObjectHelper.setFormValue(ledoc, getCommandHandler().getUserAgent(), formName, content);
    JSObjectHelper.setFormValue(ledoc, getCommandHandler().getUserAgent(), formName+"_styles", getCommandHandler().getStyles());
  }

  /**
    * The browser's Java plug-in hands out the page window through its applet context. Without a
    * plug-in there is no page window (null), and the page calls are left out.
    */
  private JSObject getWindow() {
    AppletContext context = getAppletContext();
    return context instanceof JSContext ? ((JSContext) context).getJSObject() : null;
  }

  /**
    * Submit the form in which this applet instance is embedded.
    */
  public void submitForm(){
      System.err.println("Call submit");
      JSObject window = getWindow();
      if (window != null) JSObjectHelper.submitForm(window);
  }

  /**
    * Store the editor source back in the form.
    */
  public void storeSource(){
      System.err.println("Storesource");
      saveToForm();
  }
}
