package com.lorvoria.editlive.languages;

/**
 * This class declares no fields or methods and cannot be subclassed.
 */
public final class LanguageHolder {
}
