/*
 * Declares an empty final class with no members or behavior.
 */
package com.lorvoria.editlive.java2.editor.section;

public final class SectionPlaceholder {}
