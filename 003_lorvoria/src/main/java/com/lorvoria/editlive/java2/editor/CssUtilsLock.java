/*
 * Empty final class, used only as the type of CssUtils' static lock field.
 */
package com.lorvoria.editlive.java2.editor;

public final class CssUtilsLock
{
}
