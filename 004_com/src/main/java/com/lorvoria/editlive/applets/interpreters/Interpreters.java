/*
 * Gathers the interpreters that read setting strings into typed values: two enum settings that
 * fall back to their DEFAULT constants, four boolean flags defaulting to true or false, and an
 * optional JavaScript callback and text. All four boolean fields share the two instances held by
 * one BooleanInterpreter.
 */
package com.lorvoria.editlive.applets.interpreters;

import com.lorvoria.collections.immutable.Optional;
import com.lorvoria.editlive.applet.JSFunctionCall;
import com.lorvoria.editlive.applets.enums.Mode;
import com.lorvoria.editlive.applets.enums.TabPlacement;

public final class Interpreters {

    private final EnumInterpreter enumI = new EnumInterpreter();
    private final BooleanInterpreter booleanI = new BooleanInterpreter();

    /**
     * These must stay below booleanI because field initializers run in declaration order; placed
     * earlier, booleanI would still be null.
     */
    private final Interpreter<Boolean> defaultToTrue = booleanI.defaultToTrue;
    private final Interpreter<Boolean> defaultToFalse = booleanI.defaultToFalse;

    public final Interpreter<Mode> mode = enumI.create(Mode.class, Mode.DEFAULT);
    public final Interpreter<TabPlacement> tabPlacement = enumI.create(TabPlacement.class, TabPlacement.DEFAULT);

    public final Interpreter<Boolean> sourceEditorEnabled = defaultToTrue;
    public final Interpreter<Boolean> disableTooltips = defaultToFalse;
    public final Interpreter<Boolean> hideTabsInBrowser = defaultToFalse;
    public final Interpreter<Boolean> loadContentOnSwingThread = defaultToFalse;

    public final Interpreter<Optional<JSFunctionCall>> crashActionFunction = new JavaScriptCallbackInterpreter();
    public final Interpreter<Optional<String>> crashActionText = new StringInterpreter();

}
