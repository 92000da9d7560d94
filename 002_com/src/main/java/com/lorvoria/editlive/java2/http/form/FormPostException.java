/*
 * Stateless checked exception thrown when a form post's stream cannot be opened or written.
 */
package com.lorvoria.editlive.java2.http.form;

public final class FormPostException extends Exception {
}
