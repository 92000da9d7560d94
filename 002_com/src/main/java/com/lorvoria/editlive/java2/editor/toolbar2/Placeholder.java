/*
 * Final class with no fields, constructors or methods declared.
 */
package com.lorvoria.editlive.java2.editor.toolbar2;

public final class Placeholder {
}
