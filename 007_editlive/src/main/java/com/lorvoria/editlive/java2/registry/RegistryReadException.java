package com.lorvoria.editlive.java2.registry;

/**
 * Thrown when the registry cannot be read from.
 */
public class RegistryReadException extends Exception {

}
