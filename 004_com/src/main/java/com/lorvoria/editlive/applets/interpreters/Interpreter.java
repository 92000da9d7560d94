/*
 * Converts a raw setting string into a typed value; the implementations shown accept null.
 */
package com.lorvoria.editlive.applets.interpreters;

public interface Interpreter<T> {

    T resolve(String s);

}
