package com.lorvoria.editlive.java2.store;

/**
 * Thrown when a value cannot be read from a {@link CredentialStore}.
 */
public class StoreReadException extends StoreException {

}
