/*
 * Exposes typed editor settings, reading some from a ParameterSource keyed by ParameterKey and
 * others from a string-keyed configuration object. Each read hands the raw string to a reader
 * function from ParameterDefaults, which turns it into the returned type.
 */
package com.lorvoria.editlive.settings;

import com.lorvoria.editlive.applet.JSFunctionCall;
import com.lorvoria.editlive.applets.keys.ParameterKey;
import com.lorvoria.editlive.applets.defaults.ParameterDefaults;
import com.lorvoria.editlive.applets.parameters.ParameterSource;
import com.lorvoria.editlive.java2.editor.EditMode;
import com.lorvoria.editlive.recovery.NamedJSCall;
import com.lorvoria.functional.function.Function;
import com.lorvoria.either.NonBlankString;
import com.lorvoria.either.Option2;

public final class EditorConfig {

  /**
   * A different class with the same simple name, hence the qualified type.
   */
  private final com.lorvoria.editlive.java2.config.EditorConfig config;
  private final ParameterSource parameters;

  public EditorConfig(com.lorvoria.editlive.java2.config.EditorConfig config, ParameterSource parameters) {
    this.config = config;
    this.parameters = parameters;
  }

  public EditMode getStartupMode() {
    return readParameter(ParameterKey.startupMode, ParameterDefaults.startupModeDefault);
  }

  public boolean isHideTabsInBrowser() { return readParameter(ParameterKey.hideTabsInBrowser, ParameterDefaults.hideTabsDefault); }

  public Option2<NamedJSCall> getCrashAction() {
    // The text parameter is read only inside the bind callback, and FunctionCallBinder pairs that
    // text as the name with the call read here.
    final Option2<JSFunctionCall> fnCall = readParameter(ParameterKey.crashActionFunction, ParameterDefaults.crashActionDefault);
    return fnCall.bind(new Function<JSFunctionCall, Option2<NamedJSCall>>() {
      public Option2<NamedJSCall> apply(JSFunctionCall call) {
        Option2<String> text = readParameter(ParameterKey.crashActionText, ParameterDefaults.crashActionTextDefault);
        return text.flatMap(new FunctionCallBinder(call));
      }
    });
  }

  public boolean isTooltipsDisabled() {
    return readConfig("wysiwygEditor.disabletooltips", ParameterDefaults.disableTooltipsDefault);
  }

  public Boolean getLoadContentOnSwingThread() {
    return readConfig("wysiwygEditor.loadContentOnSwingThread", ParameterDefaults.loadContentOnSwingThreadDefault);
  }

  /**
   * Returns none when the key has no value; otherwise the result of NonBlankString.of on the
   * string.
   */
  public Option2<NonBlankString> getIntegrationVersion() { return parameters.hasValue(ParameterKey.IntegrationVersion)? NonBlankString.of(parameters.getString(ParameterKey.IntegrationVersion)) : Option2.<NonBlankString>none(); }

  private <T> T readParameter(ParameterKey key, Function<String, T> reader) {
    parameters.hasParameter(key);
    return reader.apply(parameters.getString(key));
  }

  private <T> T readConfig(String key, Function<String, T> reader) {
    // Config keys are dotted strings passed straight to getItem.
    return reader.apply(config.getItem(key));
  }
}
