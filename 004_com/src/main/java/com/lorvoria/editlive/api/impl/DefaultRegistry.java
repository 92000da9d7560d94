/*
 * Wraps the registry obtained from EditorCommandHandler and forwards each call to it, but
 * addProperty and removeProperty first run a name check that throws before the wrapped registry is
 * touched; contains and getProperty pass straight through unchecked.
 */
package com.lorvoria.editlive.api.impl;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.registry.RegistryException;
import com.lorvoria.editlive.java2.registry.UnableToCreateRegistryException;
import com.lorvoria.editlive.java2.registry.UnableToReadRegistryException;
import com.lorvoria.editlive.util.core.registry.RegistryUtils;
import com.lorvoria.registry.Registry;

/**
 * Gives access to the editor's registry, refusing changes to the trial settings.
 */
public final class DefaultRegistry implements Registry {

    private final Registry editorRegistry;

    /**
     * Failure to create or read the registry is rethrown as a RuntimeException, so constructing
     * this class can fail without a declared exception.
     */
    public DefaultRegistry() {
        try {
            editorRegistry = EditorCommandHandler.getRegistry();
        } catch (UnableToCreateRegistryException e) {
            throw new RuntimeException(e);
        } catch (UnableToReadRegistryException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean addProperty(String name, String value) throws RegistryException {
        checkFor30DayAlteration(name);
        return editorRegistry.addProperty(name, value);
    }

    public void removeProperty(String name) {
        checkFor30DayAlteration(name);
        editorRegistry.removeProperty(name);
    }

    /**
     * Rejects any name that starts with the editor trial type, and the name component id compared
     * ignoring case, by throwing IllegalArgumentException.
     */
    private void checkFor30DayAlteration(String name) {
        if (name.startsWith(RegistryUtils.getEditorTrialType()) || "component id".equalsIgnoreCase(name)) {
            throw new IllegalArgumentException("Altering 30-day trial settings is not allowed");
        }
    }

    public boolean contains(String name) throws RegistryException {
        return editorRegistry.contains(name);
    }

    public String getProperty(String name) throws RegistryException {
        return editorRegistry.getProperty(name);
    }

}
