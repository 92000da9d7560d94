/*
 * Maps a ConfigItem to a list of toolbar entries. It reads the item's "name" setting and asks the
 * owner's outer object for items with that name, returning them when any exist and a single
 * fallback entry otherwise. An item with no "name" setting yields an empty list.
 */
package com.lorvoria.editlive.java2.editor.actionhandler;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.editor.menu.ActionMenuFactory;
import com.lorvoria.fn.Maps;
import com.lorvoria.functional.function.Function;

import java.util.Collections;
import java.util.List;
import java.util.Map;

final class ToolbarItemFunction implements Function {
    private final ActionHandler.ToolbarSource owner;

    ToolbarItemFunction(ActionHandler.ToolbarSource owner) {
        this.owner = owner;
    }

    public Object apply(Object o) {
        final ConfigItem item = (ConfigItem) o;
        final Map settings = item.getSettings();
        return (List) Maps.lookup(settings, "name").mapTo(
                new Function<String, List>() {
                    public List apply(String name) {
                        List items = owner.outer.findItemsByName(name);
                        // With no named items, an item called "customtoolbarcombobox" (case
                        // ignored) becomes a combo component built from its settings and the
                        // handler config. Any other item resolves its whole settings map as one
                        // setting.
                        if (items.isEmpty()) {
                            return Collections.singletonList(
                                    "customtoolbarcombobox".equalsIgnoreCase(item.getName())
                                            ? ActionMenuFactory.createComboComponent(owner.outer.createCustomComboItem(settings, owner.outer.handler.getConfig()))
                                            : owner.outer.resolveSetting(settings));
                        } else {
                            return items;
                        }
                    }
                }).orValue(Collections.emptyList());
    }
}
