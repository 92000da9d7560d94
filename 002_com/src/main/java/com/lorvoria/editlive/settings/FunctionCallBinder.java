/*
 * Function that pairs a given name with the JSFunctionCall fixed at construction, producing a
 * NamedJSCall; EditorConfig uses it to attach the crash action text.
 */
package com.lorvoria.editlive.settings;

import com.lorvoria.editlive.applet.JSFunctionCall;
import com.lorvoria.editlive.recovery.NamedJSCall;
import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.Function;

final class FunctionCallBinder implements Function<String,NamedJSCall> {
  private JSFunctionCall call;

  FunctionCallBinder(final JSFunctionCall call) {
    this.call = call;
  }

  public NamedJSCall apply(String name) {
    return NamedJSCall.of(name, call);
  }
}
