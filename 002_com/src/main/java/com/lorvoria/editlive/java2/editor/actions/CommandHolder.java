/*
 * Declares an empty final class with no fields or methods.
 */
package com.lorvoria.editlive.java2.editor.actions;

final class CommandHolder {
}
