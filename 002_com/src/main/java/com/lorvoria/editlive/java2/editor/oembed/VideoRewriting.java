/*
 * Declares a public final class with no fields or methods.
 */
package com.lorvoria.editlive.java2.editor.oembed;

public final class VideoRewriting {}
