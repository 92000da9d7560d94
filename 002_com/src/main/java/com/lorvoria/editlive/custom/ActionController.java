/*
 * Wraps an ActionHandler and lets callers find, create and change editor actions through it. Each
 * method hands its work to the handler. Name lookups go through findAction and then
 * ActionExtractor, and attribute lookups go through createAction. Menu lookups scan the handler's
 * capsule groups, and toolbars are built from a config item and returned as nested lists of
 * actions. updateAction builds on getAction(String) and writes the attributes onto the action it
 * finds.
 */
package com.lorvoria.editlive.custom;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.menu.ActionExtractor;
import com.lorvoria.editlive.java2.editor.menu.ActionMenuFactory;
import com.lorvoria.editlive.java2.editor.menu.CapsuleGroup;
import com.lorvoria.editlive.util.core.NullChecks;
import com.lorvoria.fn.Iterables;
import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.Function;
import com.lorvoria.reflect.TypeCasts;

import java.util.List;
import java.util.Map;

import javax.swing.Action;

public final class ActionController {

    private ActionHandler actionHandler;

    /**
     * The constructor is package-private, so callers outside this package get instances from
     * ActionControllerFactory; a null handler is passed to NullChecks before it is stored.
     */
    ActionController(ActionHandler actionHandler) {
        NullChecks.checkNotNull(actionHandler);
        this.actionHandler = actionHandler;
    }

    /**
     * Retrieves the action with the specified name.
     */
    public final LorvoriaAction getAction(String actionName) {
        return ActionExtractor.actionOf(actionHandler.findAction(actionName));
    }

    /**
     * Retrieves the action based on the provided attributes.
     */
    public final LorvoriaAction getAction(Map<String, String> attributes) {
        return actionHandler.createAction(attributes).getAction();
    }

    /**
     * Finds the first toolbar action whose name matches the given name, ignoring case,
     * or null if there is none.
     */
    public final LorvoriaAction getMenuAction(final String actionName) {
        // Walks the capsule groups in order and reads each button action's Action.NAME. A name
        // that is not a String gives an empty option, so that group is skipped. The first match
        // wins, so "Bold" matches a request for "bold". If nothing matches, orValue turns the
        // empty result into null.
        return Iterables.firstPresent(
                new Function<CapsuleGroup, Option2<LorvoriaAction>>() {
                    public Option2<LorvoriaAction> apply(final CapsuleGroup capsuleGroup) {
                        final LorvoriaAction action = capsuleGroup.getButton().getAction();

                        return TypeCasts.optionalCast(action.getValue(Action.NAME), String.class).bind(new Function<String, Option2<LorvoriaAction>>() {
                            public Option2<LorvoriaAction> apply(String name) {
                                return Option2.ofConditional(action, name.equalsIgnoreCase(actionName));
                            }
                        });
                    }
                }, actionHandler.getCapsuleGroups()).orValue((LorvoriaAction) null);
    }

    public final LorvoriaAction updateAction(String actionName, Map<String, ?> attributes) {
        LorvoriaAction action;
        // When the name lookup gives null, no attributes are written and null is returned.
        // Otherwise every map entry is put onto that same action instance, which is then returned.
        if ((action = getAction(actionName)) != null) {
            for (Map.Entry<String, ?> entry : attributes.entrySet()) {
                action.putValue(entry.getKey(), entry.getValue());
            }
        }
        return action;
    }

    public final List<List<LorvoriaAction>> getToolbarFromConfigItem(ConfigItem configData) {
        return ActionMenuFactory.toActions(actionHandler.createToolbar(configData));
    }

}
