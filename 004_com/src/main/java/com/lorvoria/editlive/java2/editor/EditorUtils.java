/*
 * Static entry points for CSS and style-tag text helpers, each forwarding unchanged to the shared
 * _helper instance, so replacing that instance through setHelper changes the behaviour of every
 * call.
 */
package com.lorvoria.editlive.java2.editor;

public class EditorUtils {
    private EditorUtils() {}

    /**
     * Shared delegate for every static method; package code may swap it, and every later call then
     * uses the new one.
     */
    static EditorUtilsInstance _helper = new EditorUtilsInstance();

    static void setHelper(EditorUtilsInstance instance) {
	_helper = instance;
    }

    public static String quoteFonts(String value, String quoteMark) {
	return _helper.quoteFonts(value, quoteMark);
    }

    public static void writeStyleStartTag(StringBuffer buf, String lineSeparator, boolean addComment) {
	_helper.writeStyleStartTag(buf, lineSeparator, addComment);
    }

    public static void writeStyleEndTag(StringBuffer buf, String lineSeparator, boolean addComment) {
	_helper.writeStyleEndTag(buf, lineSeparator, addComment);
    }

    public static String correctCapitalization(String selector, boolean upperCase, boolean xhtml) {
	return _helper.correctCapitalization(selector, upperCase, xhtml);
    }

    public static void writeOutPropertyValuePair(StringBuffer buf, Object property, String value, String padding) {
	_helper.writeOutPropertyValuePair(buf, property, value, padding);
    }

}
