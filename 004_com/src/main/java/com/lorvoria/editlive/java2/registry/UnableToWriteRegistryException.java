/*
 * RegistryException subtype that AbstractRegistry.addProperty raises to wrap a
 * BackingStoreException; built empty or with message and cause.
 */
package com.lorvoria.editlive.java2.registry;

public class UnableToWriteRegistryException extends RegistryException {

  private static final long serialVersionUID = -3050500708276935154L;

  public UnableToWriteRegistryException() {
    super();
  }

  public UnableToWriteRegistryException(String message, Throwable cause) {
    super(message, cause);
  }

}
