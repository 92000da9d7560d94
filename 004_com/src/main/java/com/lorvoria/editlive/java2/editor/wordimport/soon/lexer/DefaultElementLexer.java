/*
 * Turns one list-marked run into an element token that carries a nesting level and a list symbol.
 * The level lexer and the symbol lexer each read these from the same whole string, independently
 * of each other.
 */
package com.lorvoria.editlive.java2.editor.wordimport.soon.lexer;

import com.lorvoria.editlive.java2.editor.wordimport.soon.token.DefaultElementToken;
import com.lorvoria.editlive.java2.editor.wordimport.soon.token.Token;

public class DefaultElementLexer implements ElementLexer {
    private final SymbolLexer symbolLexer;
    private final LevelLexer levelLexer;

    public DefaultElementLexer() {
        symbolLexer = new DefaultSymbolLexer();
        levelLexer = new DefaultLevelLexer();
    }

    public Token element(String content) {
        int level = levelLexer.level(content);
        String symbol = symbolLexer.symbol(content);
        return new DefaultElementToken(level, symbol);
    }
}
