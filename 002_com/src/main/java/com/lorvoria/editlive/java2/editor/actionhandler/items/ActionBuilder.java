/*
 * Builds LorvoriaAction instances from a chain of settings. Every with-method and showWhenDisabled
 * returns a new builder and leaves the receiver unchanged, so a partly set-up builder can be
 * shared and extended in different ways. The static create overloads start from the shared
 * defaults: no icon, no filters, AUTO text mode, no mnemonic or accelerator, a no-op listener,
 * both flags off and no action command. build copies each setting into a fresh action's key/value
 * store and skips any option left empty.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.items;

import com.lorvoria.editlive.java2.editor.actionhandler.EnabledFilter;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.fn.Lists;
import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.Consumer;
import com.lorvoria.functional.Actions;
import com.lorvoria.functional.SwingListeners;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;

public final class ActionBuilder
{
    /**
     * The no-argument create() sets this to the empty string, and build always writes it as NAME.
     */
    private final String name;
    private final Option2<Icon> icon;
    /**
     * The collection is held as given. The varargs withFilters wraps the caller's array instead of
     * copying it.
     */
    private final Collection<EnabledFilter> filters;
    /**
     * build writes the "allowtext" key only when the option yields a Boolean.
     */
    private final BooleanOption textMode;
    private final Option2<Integer> mnemonicKey;
    private final Option2<KeyStroke> accelerator;
    /**
     * The default is a no-op consumer rather than null, so build can always register a listener.
     */
    private final Consumer<ActionEvent> listener;
    private final boolean showWhenDisabled;
    private final Option2<String> actionCommand;
    private final boolean showCheckmark;

    /**
     * These shared defaults are used by the create overloads, and noActionCommand also serves as
     * the reset value in most with-methods.
     */
    private static final Option2<Icon> noIcon = Option2.none();
    private static final Collection<EnabledFilter> noFilters = Collections.emptyList();
    private static final BooleanOption defaultTextMode = BooleanOption.AUTO;
    private static final Option2<Integer> noMnemonic = Option2.none();
    private static final Option2<KeyStroke> noAccelerator = Option2.none();
    private static final Consumer<ActionEvent> noListener = Actions.noOpConsumer();
    private static final Option2<String> noActionCommand = Option2.none();

    private ActionBuilder(final String name,
            final Option2<Icon> icon,
            final Collection<EnabledFilter> filters,
            final BooleanOption textMode,
            final Option2<Integer> mnemonicKey,
            final Option2<KeyStroke> accelerator,
            final Consumer<ActionEvent> listener,
            final boolean showWhenDisabled,
            final Option2<String> actionCommand,
            final boolean showCheckmark)
    {
        this.name = name;
        this.icon = icon;
        this.filters = filters;
        this.textMode = textMode;
        this.mnemonicKey = mnemonicKey;
        this.accelerator = accelerator;
        this.listener = listener;
        this.showWhenDisabled = showWhenDisabled;
        this.actionCommand = actionCommand;
        this.showCheckmark = showCheckmark;
    }

    // Except for withIcon and withCheckmark, each step clears the action command and the checkmark flag.
    public ActionBuilder withMnemonic(final int mnemonic)
    {
        // The int is boxed into Option2<Integer>; a later call replaces any earlier mnemonic.
        return new ActionBuilder(name, icon, filters, textMode, Option2.some(mnemonic), accelerator, listener, showWhenDisabled, noActionCommand, false);
    }

    public ActionBuilder withAccelerator(final KeyStroke accelerator)
    {
        return new ActionBuilder(name, icon, filters, textMode, mnemonicKey, Option2.some(accelerator), listener, showWhenDisabled, noActionCommand, false);
    }

    public ActionBuilder withAcceleratorKeys(final int keycode, final int modifiers)
    {
        // Equivalent to withAccelerator with the KeyStroke for this code and modifier mask, so it
        // also clears the action command and checkmark.
        return withAccelerator(KeyStroke.getKeyStroke(keycode, modifiers));
    }

    public ActionBuilder withName(final String name)
    {
        return new ActionBuilder(name, icon, filters, textMode, mnemonicKey, accelerator, listener, showWhenDisabled, noActionCommand, false);
    }

    public ActionBuilder withFilters(final EnabledFilter ... filters)
    {
        // This replaces any filters set before, rather than adding to them.
        return new ActionBuilder(name, icon, Arrays.asList(filters), textMode, mnemonicKey, accelerator, listener, showWhenDisabled, noActionCommand, false);
    }

    public ActionBuilder withFilters(final Collection<EnabledFilter> filters)
    {
        // This also replaces earlier filters; use withFilter to add a single filter to the current
        // ones.
        return new ActionBuilder(name, icon, filters, textMode, mnemonicKey, accelerator, listener, showWhenDisabled, noActionCommand, false);
    }

    public ActionBuilder withTextMode(final BooleanOption textMode)
    {
        return new ActionBuilder(name, icon, filters, textMode, mnemonicKey, accelerator ,listener, showWhenDisabled, noActionCommand, false);
    }

    public ActionBuilder withListener(final Consumer<ActionEvent> listener)
    {
        return new ActionBuilder(name, icon, filters, textMode, mnemonicKey, accelerator, listener, showWhenDisabled, noActionCommand, false);
    }

    public ActionBuilder showWhenDisabled()
    {
        return new ActionBuilder(name, icon, filters, textMode, mnemonicKey, accelerator, listener, true, noActionCommand, false);
    }

    public ActionBuilder withActionCommand(final String actionCommand)
    {
        // Most later steps reset this, so it must come after them:
        // create(n).withActionCommand("x").withListener(l) ends with no action command, while the
        // reverse order keeps "x".
        return new ActionBuilder(name, icon, filters, textMode, mnemonicKey, accelerator, listener, showWhenDisabled, Option2.some(actionCommand), false);
    }

    public ActionBuilder withIcon(final Icon icon)
    {
        // This is one of only two steps that keep both the action command and the checkmark flag.
        return new ActionBuilder(name, Option2.some(icon), filters, textMode, mnemonicKey, accelerator, listener, showWhenDisabled, actionCommand, showCheckmark);
    }

    public ActionBuilder withCheckmark()
    {
        // The same ordering applies: create(n).withCheckmark().withName(m) ends without a
        // checkmark.
        return new ActionBuilder(name, icon, filters, textMode, mnemonicKey, accelerator, listener, showWhenDisabled, actionCommand, true);
    }

    public ActionBuilder withFilter(final EnabledFilter filter)
    {
        // The current filters are combined with the new one through Lists.append and sent through
        // withFilters, so this step also clears the action command and checkmark.
        return withFilters(Lists.append(filters, filter));
    }

    /**
     * Each call makes a fresh LorvoriaAction, so the same builder can be built again. Filters are
     * added in collection order.
     */
    public LorvoriaAction build()
    {
        // A new action per call means repeated builds share no action state, only the listener and
        // filter objects.
        LorvoriaAction action = new LorvoriaAction();

        // The Consumer is adapted to a Swing ActionListener and registered before any other value
        // is set.
        action.addActionListener(SwingListeners.actionListener(listener));

        for (final EnabledFilter filter: filters) {
            action.addEnabledFilter(filter);
        }

        // SMALL_ICON is put only when the option holds an icon, so builders created without one
        // leave the key unset.
        for (final Icon i: icon) {
            action.putValue(Action.SMALL_ICON, i);
        }

        // NAME is written unconditionally, even when it is the empty default.
        action.putValue(Action.NAME, name);

        for (final Boolean allow: textMode.getOption()) {
            action.putValue("allowtext", allow);
        }

        for (final Integer key: mnemonicKey) {
            action.putValue(Action.MNEMONIC_KEY, key);
        }

        for (final KeyStroke ks: accelerator) {
            action.putValue(Action.ACCELERATOR_KEY, ks);
        }

        // Both flags are put only when true, so a false flag leaves the key absent instead of
        // storing false.
        if (showWhenDisabled) {
            action.putValue("showwhendisabled", true);
        }

        // ACTION_COMMAND_KEY is set only when withActionCommand was the last resetting step, or
        // was followed only by withIcon or withCheckmark.
        for (final String ac: actionCommand) {
            action.putValue(Action.ACTION_COMMAND_KEY, ac);
        }

        if (showCheckmark) {
            action.putValue("showcheckmark", true);
        }

        return action;
    }

    public static ActionBuilder create()
    {
        // This gives a builder with an empty name and every other setting at its default.
        return new ActionBuilder("", noIcon, noFilters, defaultTextMode, noMnemonic, noAccelerator, noListener, false, noActionCommand, false);
    }

    public static ActionBuilder create(final String name)
    {
        return create(name, noIcon);
    }

    public static ActionBuilder create(final String name, final Icon icon)
    {
        // The icon is wrapped in some and the call delegates to the Option2 overload.
        return create(name, Option2.some(icon));
    }

    public static ActionBuilder create(final String name, final Option2<Icon> icon)
    {
        return new ActionBuilder(name, icon, noFilters, defaultTextMode, noMnemonic, noAccelerator, noListener, false, noActionCommand, false);
    }

    public static ActionBuilder create(final String name, final Option2<Icon> icon, final Consumer<ActionEvent> listener)
    {
        // This is like the Option2 overload without a listener, but sets the listener at creation.
        return new ActionBuilder(name, icon, noFilters, defaultTextMode, noMnemonic, noAccelerator, listener, false, noActionCommand, false);
    }

    public static ActionBuilder create(final String name, final Icon icon, final Consumer<ActionEvent> listener)
    {
        return create(name, Option2.some(icon), listener);
    }

    public static ActionBuilder create(final String name, final Consumer<ActionEvent> listener)
    {
        // This takes the no-icon defaults with the given listener.
        return new ActionBuilder(name, noIcon, noFilters, defaultTextMode, noMnemonic, noAccelerator, listener, false, noActionCommand, false);
    }
}
