package com.lorvoria.editlive.java2.editor.attributes.add;

import java.util.List;

public final class DefaultAddAttribute implements AddAttribute {

    private final AddAttribute plain;

    private final UpdateClassAttribute update;

    public DefaultAddAttribute(List list) {
        this.plain = new AddPlain(list);
        // Both share the same list, and the updater falls back to plain adding when it finds no
        // entry to merge into.
        this.update = new UpdateClassAttribute(list, plain); 
    }

    // Class-only attribute sets are merged into an existing entry; anything else is added plainly
    public void add(Object key, Object value) {
        if(update.canApply(key, value))
            update.update(key, value);
        else plain.add(key, value);
    }
}
