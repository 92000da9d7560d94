package com.lorvoria.editlive.java2.registry;

/**
 * Thrown when the registry cannot be reached in its backing store.
 */
public class RegistryBackingException extends Exception {

}
