/*
 * Declares an empty final class with no fields, methods or state.
 */
package com.lorvoria.editlive.java2.editor;

public final class BorderPanels {
}
