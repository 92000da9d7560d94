package com.lorvoria.editlive.applet;

import com.lorvoria.editlive.applets.JSSerializer;
import com.lorvoria.editlive.common.EditorCommandHandler;

import netscape.javascript.JSObject;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

/**
 * These methods exchange information using JavaScript.
 */
public class JSObjectHelper {

  private static final Log log = LogFactory.getLog("com.lorvoria.editlive.applets.JSObjectUtils");

  /**
   * Set the value of a form field.   This method uses a JavaScript method called setFormValue.
   * @param window     The JSObject window.  Instance methods call this with "JSObject.getWindow(this)".
   * @param userAgent  A string identifying the browser.
   * @param name A string identifying the form element.
   * @param value The string to use for the value of this form field.
   */
  public static void setFormValue(JSObject window, String userAgent, String name, String value){
    // When the Mozilla 4 flag is set, the value is escaped for JavaScript before it crosses into
    // the page.
    if (EditorCommandHandler.IS_NETSCAPE4) {
      StringBuffer unicodeValue = new StringBuffer();
      new JSSerializer().escapeForJavaScript(value, unicodeValue);
      value = unicodeValue.toString();
    }
    // The page must define a global JavaScript function setFormValue(name, value).
    window.call("setFormValue", name, value);
  }

  /**
   * Submit the form.  This method calls the JavaScript function called "EditLiveCommonStatic_submitFunction".
   * @param window the JSObject window.
   */
  public static void submitForm(JSObject window) {
    log.debug("Call submit");
    // A null argument array is passed by default. Only the Mozilla 4 path passes an empty array
    // instead.
    Object[] noArgs = null;
    if (EditorCommandHandler.IS_NETSCAPE4) {
      noArgs = new Object[0];
    }
    window.call("EditLiveCommonStatic_submitFunction",noArgs);
  }
}
