/*
 * RegistryException subtype with no added state, built either empty or with a message and an
 * underlying cause.
 */
package com.lorvoria.editlive.java2.registry;

public class UnableToReadRegistryException extends RegistryException {

  private static final long serialVersionUID = 5961884308373380503L;

  public UnableToReadRegistryException() {
    super();
  }

  public UnableToReadRegistryException(String message, Throwable cause) {
    super(message, cause);
  }

}
