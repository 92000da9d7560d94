package com.lorvoria.editlive.java2.registry;

import java.util.Enumeration;

/**
 * A platform store of named string values (the registry) that the editor keeps licence and
 * credential entries in.
 */
public abstract class CredentialStore {

    public abstract String getValue(String key) throws RegistryReadException;

    public abstract void setValue(String key, String value) throws RegistryWriteException;

    public abstract Enumeration keys() throws RegistryReadException;
}
