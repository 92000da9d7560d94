/*
 * Wraps the editor's shared registry and forwards every read and write to it, but refuses to add
 * or remove any property whose name starts with the trial key or equals "component id" in any
 * letter case. Reads pass through unrestricted.
 */
package com.lorvoria.editlive.api.adapter;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.registry.RegistryException;
import com.lorvoria.editlive.util.core.trial.TrialPeriod;
import com.lorvoria.registry.Registry;

/**
 * 
 * Prevents alteration of the 30 day trial settings.
 */
public final class TrialRegistry implements Registry {

    private final Registry registry;

    /**
     * Checked registry failures are rethrown unchecked, as the editor's DefaultRegistry does.
     */
    public TrialRegistry() {
        try {
            registry = EditorCommandHandler.getRegistry();
        } catch (RegistryException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean addProperty(String name, String value) throws RegistryException {
        checkNotTrialSetting(name);
        return registry.addProperty(name, value);
    }

    public void removeProperty(String name) {
        checkNotTrialSetting(name);
        registry.removeProperty(name);
    }

    private static void checkNotTrialSetting(String name) {
        // The prefix test is case-sensitive while the component id test ignores case; a null name
        // throws NullPointerException here before the registry is reached.
        if (name.startsWith(TrialPeriod.getTrialKey()) || "component id".equalsIgnoreCase(name)) {
            throw new IllegalArgumentException("Altering 30-day trial settings is not allowed");
        }
    }

    public boolean contains(String name) throws RegistryException {
        return registry.contains(name);
    }

    public String getProperty(String name) throws RegistryException {
        return registry.getProperty(name);
    }
}
