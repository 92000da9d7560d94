package com.lorvoria.editlive.java2.registry;

/**
 * Thrown when the registry cannot be written to.
 */
public class RegistryWriteException extends Exception {

}
