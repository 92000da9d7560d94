package com.lorvoria.editlive.java2.store;

/**
 * Thrown when a value cannot be put into a {@link CredentialStore}.
 */
public class StoreException extends Exception {

}
