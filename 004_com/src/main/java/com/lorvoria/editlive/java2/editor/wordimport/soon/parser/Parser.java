/*
 * Turns a content string into a parsed document of doodads.
 */
package com.lorvoria.editlive.java2.editor.wordimport.soon.parser;

public interface Parser {
    Document parse(String content);
}
