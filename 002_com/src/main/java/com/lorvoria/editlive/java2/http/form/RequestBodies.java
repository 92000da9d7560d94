/*
 * A final class with no members, holding no state or behaviour.
 */
package com.lorvoria.editlive.java2.http.form;

public final class RequestBodies {

}
