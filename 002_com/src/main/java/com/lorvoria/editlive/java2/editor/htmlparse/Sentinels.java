/*
 * Provides a unique marker object, compared by identity, for absent values.
 */
package com.lorvoria.editlive.java2.editor.htmlparse;

public final class Sentinels {
  public static final Object NO_VALUE = new Object();
}
