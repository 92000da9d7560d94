/*
 * View of a doodad that carries one list-element token.
 */
package com.lorvoria.editlive.java2.editor.wordimport.soon.parser;

import com.lorvoria.editlive.java2.editor.wordimport.soon.token.Token;

public interface ElementDoodad {
    Token getToken();
}
