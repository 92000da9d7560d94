/*
 * RegistryException subtype with no added state, so callers can catch this failure kind apart; it
 * offers empty, message-only and message-with-cause constructors.
 */
package com.lorvoria.editlive.java2.registry;

public class UnableToCreateRegistryException extends RegistryException {

  private static final long serialVersionUID = 6548962887407625784L;

  public UnableToCreateRegistryException() {
    super();
  }

  public UnableToCreateRegistryException(String message) {
    super(message);
  }

  public UnableToCreateRegistryException(String message, Exception cause) {
    super(message, cause);
  }

}
