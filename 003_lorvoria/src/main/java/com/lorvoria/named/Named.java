package com.lorvoria.named;

/**
 * A value known by a type name, such as the name stored in a document attribute.
 */
public interface Named {

    String getTypeName();
}
