/*
 * Delivers a prepared JavaScript function call; each implementation chooses how.
 */
package com.lorvoria.editlive.plugins.setBackgroundMode.impl.js;

import com.lorvoria.editlive.applet.JSFunctionCall;

public interface JavascriptCaller {
  void callJavascript(JSFunctionCall methodCall);
}
