/*
 * Keeps string settings in the per-user Java Preferences tree under one node that every instance
 * shares. Lookups go through getOpt, which turns a missing key into an empty Optional; contains
 * tests that Optional, and getProperty falls back to an empty string.
 */
package com.lorvoria.editlive.registry;

import com.lorvoria.collections.immutable.Optional;
import com.lorvoria.editlive.java2.registry.RegistryException;
import com.lorvoria.registry.Registry;

import java.util.prefs.Preferences;

/**
 * The <code>Preferences</code> API implementation of the registry.
 */
public class PreferencesRegistry implements Registry {

    private final Preferences prefs;

    public PreferencesRegistry() {
        // Settings live under the per-user root in node "Lorvoria", which every instance shares.
        prefs = Preferences.userRoot().node("Lorvoria");
    }

    public boolean addProperty(String key, String value) throws RegistryException {
        prefs.put(key, value);
        return true;
    }

    public void removeProperty(String key) {
        prefs.remove(key);
    }

    public boolean contains(String key) throws RegistryException {
        return getOpt(key).isSome();
    }

    public String getProperty(String key) {
        // A missing key and a stored empty string both return "", so use contains to tell them
        // apart.
        return getOpt(key).someOr("");
    }

    private Optional<String> getOpt(String key) {
        // A null default marks absence, because Preferences cannot store a null value.
        String s = prefs.get(key, null);
        return Optional.fromNullable(s);
    }

}
