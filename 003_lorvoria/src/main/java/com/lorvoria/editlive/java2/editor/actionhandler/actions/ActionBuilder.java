/*
 * Assembles a LorvoriaAction from a set of settings held in final fields: a static create method
 * seeds a builder with a name and, optionally, an icon and listener. Each with-method returns a
 * new builder carrying the changed setting, and build() copies the settings onto a fresh action.
 * Optional settings are held as Maybe values, and build() iterates over each one, so an absent
 * value leaves the matching action key unset. Because no builder is ever changed after
 * construction, a partly configured builder can serve as the base for several variants.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.actions;

import com.lorvoria.editlive.java2.editor.actionhandler.EnabledFilter;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.functional.function.Callback;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.util.event.ActionListeners;
import com.lorvoria.util.event.Callbacks;
import com.lorvoria.h.j.Lists;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * A builder of actions that can make an LorvoriaAction more concisely.
 */
public final class ActionBuilder {
    private final String name;
    private final Maybe<Icon> icon;
    /**
     * Filters attached to the built action in iteration order; withEnabledFilters replaces this
     * collection, while withEnabledFilter extends it.
     */
    private final Collection<EnabledFilter> enabledFilters;
    private final FilterConstants textMode;
    private final Maybe<Integer> mnemonicKey;
    private final Maybe<KeyStroke> keyStroke;
    /**
     * Defaults to Callbacks.none(), so build() always has a callback to adapt, even when no
     * listener was set.
     */
    private final Callback<ActionEvent> listener;
    private final boolean showWhenDisabled;
    private final Maybe<String> actionCommand;
    private final boolean showCheckmark;

    /**
     * Defaults used by the create factories; each marks a setting as absent with a Maybe or an
     * empty value rather than with null.
     */
    private static final Maybe<Icon> NO_ICON = Maybe.nothing();
    private static final Collection<EnabledFilter> NO_FILTERS = Collections.emptyList();
    private static final FilterConstants DEFAULT_TEXT_MODE = FilterConstants.AUTO;
    private static final Maybe<Integer> NO_MNEMONIC = Maybe.nothing();
    private static final Maybe<KeyStroke> NO_KEYSTROKE = Maybe.nothing();
    private static final Callback<ActionEvent> NO_LISTENER = Callbacks.none();
    private static final Maybe<String> NO_COMMAND = Maybe.nothing();

    /**
     * Private, so builders come only from the create factories and the with-methods; the arguments
     * are stored as given, without copying or checking.
     */
    private ActionBuilder(
            final String name,
            final Maybe<Icon> icon,
            final Collection<EnabledFilter> enabledFilters,
            final FilterConstants textMode,
            final Maybe<Integer> mnemonicKey,
            final Maybe<KeyStroke> keyStroke,
            final Callback<ActionEvent> listener,
            final boolean showWhenDisabled,
            final Maybe<String> actionCommand,
            final boolean showCheckmark
    ) {
        this.name = name;
        this.icon = icon;
        this.enabledFilters = enabledFilters;
        this.textMode = textMode;
        this.mnemonicKey = mnemonicKey;
        this.keyStroke = keyStroke;
        this.listener = listener;
        this.showWhenDisabled = showWhenDisabled;
        this.actionCommand = actionCommand;
        this.showCheckmark = showCheckmark;
    }

    /**
     * The key code is boxed into a Maybe, and build() later stores it under Action.MNEMONIC_KEY.
     */
    public final ActionBuilder withMnemonicKey(final int mnemonicKey) {
        return new ActionBuilder(name, icon, enabledFilters, textMode, Maybe.just(mnemonicKey), keyStroke, listener, showWhenDisabled, NO_COMMAND, false);
    }

    public final ActionBuilder withKeyStroke(final KeyStroke keyStroke) {
        return new ActionBuilder(name, icon, enabledFilters, textMode, mnemonicKey, Maybe.just(keyStroke), listener, showWhenDisabled, NO_COMMAND, false);
    }
    /**
     * Builds the KeyStroke with KeyStroke.getKeyStroke from a key code and modifier mask, e.g.
     * KeyEvent.VK_S with InputEvent.CTRL_DOWN_MASK gives Ctrl+S.
     */
    public final ActionBuilder withKeyStrokeCodes(final int keyCode, final int keyMask) {
        return withKeyStroke(KeyStroke.getKeyStroke(keyCode, keyMask));
    }

    public final ActionBuilder withName(final String name) {
        return new ActionBuilder(name, icon, enabledFilters, textMode, mnemonicKey, keyStroke, listener, showWhenDisabled, NO_COMMAND, false);
    }

    /**
     * Replaces the current filters; the list from Arrays.asList is backed by the varargs array,
     * and a call with no arguments leaves the action with no filters.
     */
    public final ActionBuilder withEnabledFilters(final EnabledFilter... enabled) {
        return new ActionBuilder(name, icon, Arrays.asList(enabled), textMode, mnemonicKey, keyStroke, listener, showWhenDisabled, NO_COMMAND, false);
    }

    /**
     * The collection is kept by reference, not copied, so later changes made to it by the caller
     * show up in actions built afterwards.
     */
    public final ActionBuilder withEnabledFilters(final Collection<EnabledFilter> enabledFilters) {
        return new ActionBuilder(name, icon, enabledFilters, textMode, mnemonicKey, keyStroke, listener, showWhenDisabled, NO_COMMAND, false);
    }

    public final ActionBuilder withTextMode(final FilterConstants textMode) {
        return new ActionBuilder(name, icon, enabledFilters, textMode, mnemonicKey, keyStroke, listener, showWhenDisabled, NO_COMMAND, false);
    }

    public final ActionBuilder withListener(final Callback<ActionEvent> listener) {
        return new ActionBuilder(name, icon, enabledFilters, textMode, mnemonicKey, keyStroke, listener, showWhenDisabled, NO_COMMAND, false);
    }

    /** Show when disabled */
    public final ActionBuilder withShowWhenDisabled() {
        return new ActionBuilder(name, icon, enabledFilters, textMode, mnemonicKey, keyStroke, listener, true, NO_COMMAND, false);
    }

    public final ActionBuilder withActionCommand(final String actionCommand) {
        return new ActionBuilder(name, icon, enabledFilters, textMode, mnemonicKey, keyStroke, listener, showWhenDisabled, Maybe.just(actionCommand), false);
    }

    /**
     * The icon is stored under Action.SMALL_ICON by build() and replaces any icon passed to
     * create.
     */
    public final ActionBuilder withIcon(final Icon icon) {
        return new ActionBuilder(name, Maybe.just(icon), enabledFilters, textMode, mnemonicKey, keyStroke, listener, showWhenDisabled, actionCommand, showCheckmark);
    }

    /** Show checkmark when selected */
    public final ActionBuilder withCheckmark() {
        return new ActionBuilder(name, icon, enabledFilters, textMode, mnemonicKey, keyStroke, listener, showWhenDisabled, actionCommand, true);
    }

    /**
     * Keeps the existing filters and adds one more through Lists.append, then passes the combined
     * collection to withEnabledFilters.
     */
    public final ActionBuilder withEnabledFilter(final EnabledFilter filter) {
        return withEnabledFilters(
                Lists.append(enabledFilters, filter)
        );
    }

    /**
     * Creates the action; without a listener set, the action does nothing when performed.
     */
    @SuppressWarnings("unchecked")
    public final LorvoriaAction build() {
        // Every call makes a new action, so one builder can produce several independent actions.
        final LorvoriaAction action = new LorvoriaAction();
        // ActionListeners.adapt wraps the Callback so that it can be registered as a Swing action
        // listener.
        action.addActionListener(ActionListeners.adapt(listener));
        for(final EnabledFilter filter : enabledFilters) action.addEnabledFilter(filter);



        // Iterating a Maybe runs the body once when a value is present and not at all when it is
        // absent, so no null check is needed; mnemonic, keystroke and command below follow the
        // same pattern.
        for(final Icon i : icon) {
            action.putValue(Action.SMALL_ICON, i);
        }
        // NAME is set unconditionally, unlike the optional keys around it.
        action.putValue(Action.NAME, name);
        // Every value returned by allowedValues() is written under "allowtext", so if several are
        // returned, the last one wins, and if none are returned, the key stays unset.
        for (final Boolean textOK : textMode.allowedValues()) {
            action.putValue("allowtext", textOK);
        }
        for(final Integer mn : mnemonicKey) {
            action.putValue(Action.MNEMONIC_KEY, mn);
        }
        for(final KeyStroke kst : keyStroke) {
            action.putValue(Action.ACCELERATOR_KEY, kst);
        }
        // These custom flags are written only when true, so an action built without them has no
        // value under the key rather than false.
        if (showWhenDisabled) {
            action.putValue("showwhendisabled", true);
        }
        for(final String command: actionCommand) {
            action.putValue(Action.ACTION_COMMAND_KEY, command);
        }
        if (showCheckmark) {
            action.putValue("showcheckmark", true);
        }

        return action;
    }

    /**
     * Starts from a name only; every other setting takes its default from the constants above.
     */
    public static ActionBuilder createNamed(final String name) {
        return create(name, NO_ICON);
    }

    /**
     * Wraps the icon in Maybe.just; to build without an icon, use createNamed or pass
     * Maybe.nothing() to the Maybe overload.
     */
    public static ActionBuilder create(final String name, final Icon icon) {
        return create(name, Maybe.just(icon));
    }

    public static ActionBuilder create(final String name, final Maybe<Icon> icon) {
        return new ActionBuilder(name, icon, NO_FILTERS, DEFAULT_TEXT_MODE, NO_MNEMONIC, NO_KEYSTROKE, NO_LISTENER, false, NO_COMMAND, false);
    }

    /**
     * Same defaults as create(name, icon), except that the given callback becomes the listener.
     */
    public static ActionBuilder create(final String name, final Maybe<Icon> icon, final Callback<ActionEvent> callback) {
        return new ActionBuilder(name, icon, NO_FILTERS, DEFAULT_TEXT_MODE, NO_MNEMONIC, NO_KEYSTROKE, callback, false, NO_COMMAND, false);
    }

    public static ActionBuilder create(final String name, final Icon icon, final Callback<ActionEvent> listener) {
        return new ActionBuilder(name, Maybe.just(icon), NO_FILTERS, DEFAULT_TEXT_MODE, NO_MNEMONIC, NO_KEYSTROKE, listener, false, NO_COMMAND, false);
    }

    public static ActionBuilder create(final String name, final Callback<ActionEvent> callback) {
        return new ActionBuilder(name, NO_ICON, NO_FILTERS, DEFAULT_TEXT_MODE, NO_MNEMONIC, NO_KEYSTROKE, callback, false, NO_COMMAND, false);
    }

    /**
     * A builder with an empty name and all other defaults, whose name can be set later with
     * withName.
     */
    public static ActionBuilder createEmpty() {
        return new ActionBuilder("", NO_ICON, NO_FILTERS, DEFAULT_TEXT_MODE, NO_MNEMONIC, NO_KEYSTROKE, NO_LISTENER, false, NO_COMMAND, false);
    }
}
