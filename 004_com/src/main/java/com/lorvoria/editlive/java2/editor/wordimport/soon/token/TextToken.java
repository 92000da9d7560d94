/*
 * Read-only access to the text carried by a text token.
 */
package com.lorvoria.editlive.java2.editor.wordimport.soon.token;

public interface TextToken {
    String getText();
}
