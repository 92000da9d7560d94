package com.lorvoria.editlive.java2.registry;

/**
 * A failure to create, read or write the registry.
 */
public class RegistryException extends Exception {

  private static final long serialVersionUID = 1L;

  public RegistryException() {
    super();
  }

  public RegistryException(String message) {
    super(message);
  }

  public RegistryException(String message, Throwable cause) {
    super(message, cause);
  }

}
