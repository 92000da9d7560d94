/*
 * Declares an empty, package-private final class with no members.
 */
package com.lorvoria.editlive.java2.editor.actions;

final class EmptyHolder {
}
