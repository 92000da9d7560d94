/*
 * Classifies a scanned word as correct, repeated or misspelled.
 */
package com.lorvoria.editlive.java2.editor.spelling.scan;

public enum WordStatus {CORRECT, DOUBLE, MISSPELLED}
