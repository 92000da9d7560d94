/*
 * Turns selected text event action commands into JavaScript calls: raiseEvent picks a function
 * name and argument list per command id, callJavaScript formats them with ScriptCallFormatter, and
 * forwardCall hands the resulting JSFunctionCall to the applet's plugin loader. Ids with no case
 * are ignored. The default and image function names are sent as arguments to fixed function names,
 * while the direction and link names are themselves the functions called.
 */
package com.lorvoria.editlive.events2;

import com.lorvoria.editlive.applet.JSFunctionCall;
import com.lorvoria.editlive.applets.AppletContext;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.script.ScriptCallFormatter;
import com.lorvoria.editlive.java2.editor.EditMode;
import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class JavaScriptEventBridge implements EventListener {

  private static final Map<Boolean, String> directionNames;

  static {
    final Map<Boolean, String> map = new HashMap<Boolean, String>(2);
    map.put(true, "forwards");
    map.put(false, "backwards");
    directionNames = map;
  }

  // Constants/fields

  private final String defaultFunction;
  private final String imageFunction;
  private final String directionFunction;
  private final String linkFunction;
  private final Option2<String> outputSink;
  /**
   * Built during field initialization; each handler calls the function name it is given, with the
   * handler's EditMode as the only argument.
   */
  private final Consumer<String> designModeHandler = createModeHandler(EditMode.DESIGN);
  private final Consumer<String> codeModeHandler = createModeHandler(EditMode.CODE);
  private final AppletContext applet;

  private Consumer<String> createModeHandler(final EditMode mode) {
    return new Consumer<String>() {
      @Override
      public final void perform(final String f) {
        callJavaScript(f, Collections.singletonList(mode));
      }
    };
  }

  // Constructor

  public JavaScriptEventBridge(final AppletContext applet, final String defaultFunction, final String imageFunction, final String directionFunction,
                               final String linkFunction, final Option2<String> outputSink) {
    this.defaultFunction = defaultFunction;
    this.imageFunction = imageFunction;
    this.directionFunction = directionFunction;
    this.linkFunction = linkFunction;
    this.outputSink = outputSink;
    this.applet = applet;
  }

  // Event handling

  @Override
  public final void raiseEvent(final TextEvent evt) {
    final Object object = evt.getExtraObject();
    switch (evt.getActionCommand()) {
      case 29:
        outputSink.runSome(designModeHandler);
        break;
      case 30:
        outputSink.runSome(codeModeHandler);
        break;
      case 82:
        // Command 82 acts only when the extra int is 0; any other value leaves the event untouched
        // and not marked handled.
        if (evt.getExtraInt() == 0) {
          final String functionName = evt.getExtraString();
          if (functionName != null) {
            final List<String> args = new ArrayList<String>();
            String nameRemainder = functionName;

            // Peels arguments off the end: each pass takes the text after the last delimiter as an
            // argument and cuts the name back to before it, so arguments are collected in reverse
            // order. For "fDaDb", with D standing for the delimiter, the passes give args [b, a]
            // and leave "f".
            while (nameRemainder.contains("##ephoxdelim##")) {
              // 14 is the delimiter's length, so the argument starts just past it.
              args.add(nameRemainder.substring(nameRemainder.lastIndexOf("##ephoxdelim##") + 14));
              nameRemainder = nameRemainder.substring(0, nameRemainder.lastIndexOf("##ephoxdelim##"));
            }

            final String functionNameCondensed;
            // A colon after the first character cuts the name there, so "save:x" calls "save"; a
            // colon at index 0 is kept.
            if (nameRemainder.indexOf(':') > 0) {
              functionNameCondensed = nameRemainder.substring(0, nameRemainder.indexOf(':'));
            } else {
              functionNameCondensed = nameRemainder;
            }

            callJavaScript(functionNameCondensed, args);
            // Only this command marks the event handled; the other cases forward without setting
            // it.
            evt.setHandled(true);
          } else {
            throw new RuntimeException("Raising TextEvent to JavaScript. TextEvent has no 'extra string', so I don't know what function to call.");
          }
        }
        break;
      // Commands 320 to 322 send the default function name as the only argument to a fixed
      // function; 310, 311, 330, 331 and 334 to 336 send the image function name the same way.
      case 320:
        callDefaultFunction("InsertNotesImage");
        break;
      case 321:
        callDefaultFunction("InsertNotesHyperlink");
        break;
      case 322:
        callDefaultFunction("InsertNotesFile");
        break;
      case 334:
        callImageFunction("doDocumentPickerLocal");
        break;
      case 330:
        callImageFunction("performInsertImgIntoRTF");
        break;
      case 331:
        callImageFunction("performInsertLinkIntoRTFWithoutLinkPickerURL");
        break;
      case 335:
        callImageFunction("performInsertExternaLinkIntoRTFWithoutLinkPickerURL");
        break;
      case 336:
        callImageFunction("doDocumentPickerRemote");
        break;
      case 310:
        callImageFunction("lorvoria_performInsertImgIntoRTF");
        break;
      case 311:
        callImageFunction("lorvoria_performInsertLinkIntoRTF");
        break;
      case 338:
        // The extra object must already be a JSFunctionCall and is forwarded unformatted; any
        // other type fails the cast.
        forwardCall((JSFunctionCall)object);
        break;
      case 339:
        // true and false become "forwards" and "backwards"; any other object, null included, is
        // sent as its String.valueOf text, so null becomes "null".
        final String direction = directionNames.containsKey(object) ? directionNames.get(object) : String.valueOf(object);
        callJavaScript(directionFunction, Collections.singletonList(direction));
        break;
      case 261:
        callJavaScript(linkFunction, Collections.singletonList(object));
        break;
    }
  }

  private void callDefaultFunction(final String method) {
    callJavaScript(method, Collections.singletonList(defaultFunction));
  }

  private void callImageFunction(final String method) {
    callJavaScript(method, Collections.singletonList(imageFunction));
  }

  private void callJavaScript(final String name, final List<?> args) {
    forwardCall(ScriptCallFormatter.format(name, args));
  }

  private void forwardCall(final JSFunctionCall call) {
    applet.pluginLoader.handleCall(call);
  }
}
