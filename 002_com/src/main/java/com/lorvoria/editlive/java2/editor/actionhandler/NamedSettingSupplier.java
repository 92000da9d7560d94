/*
 * Supplier that resolves a setting through the owner's outer object on each get. It passes a
 * one-entry map with key "name" holding the stored setting name.
 */
package com.lorvoria.editlive.java2.editor.actionhandler;

import com.lorvoria.functional.function.Supplier;

import java.util.Collections;

final class NamedSettingSupplier extends Supplier<Object> {
    private ActionHandler.SettingsSource owner;
    private String settingName;

    NamedSettingSupplier(ActionHandler.SettingsSource owner, String settingName) {
        this.owner = owner;
        this.settingName = settingName;
    }

    public Object get() {
        return owner.outer.resolveSetting(Collections.singletonMap("name", settingName));
    }
}
