package com.lorvoria.registry;

import com.lorvoria.editlive.java2.registry.RegistryException;

/**
 * The editor's persistent name/value store (settings, trial records), kept per user by a
 * platform implementation.
 */
public interface Registry {

    boolean addProperty(String name, String value) throws RegistryException;

    void removeProperty(String name);

    boolean contains(String name) throws RegistryException;

    /**
     * Returns "" when the name is not present.
     */
    String getProperty(String name) throws RegistryException;
}
