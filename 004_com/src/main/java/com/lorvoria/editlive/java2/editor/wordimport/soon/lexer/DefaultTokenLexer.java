/*
 * Classifies one run of content as a token. An empty run marks the end of input. A run that
 * contains "mso-list" anywhere becomes an element token through the element lexer. Any other run
 * becomes a text token holding the run unchanged.
 */
package com.lorvoria.editlive.java2.editor.wordimport.soon.lexer;

import com.lorvoria.editlive.java2.editor.wordimport.soon.token.DefaultTextToken;
import com.lorvoria.editlive.java2.editor.wordimport.soon.token.EndToken;
import com.lorvoria.editlive.java2.editor.wordimport.soon.token.Token;

public class DefaultTokenLexer implements TokenLexer {
    private static final String LIST_MARKER = "mso-list";
    private final ElementLexer elementLexer;

    public DefaultTokenLexer() {
        elementLexer = new DefaultElementLexer();
    }

    public Token tokenise(String content) {
        // OfficeLexer hands over an empty run only once its content is used up, because any
        // non-empty content measures at least 1.
        return content.length() == 0
                ? new EndToken()
                : distinguish(content);
    }

    private Token distinguish(String content) {
        return contains(content, LIST_MARKER)
                ? elementLexer.element(content)
                : text(content);
    }

    private Token text(String content) {
        return new DefaultTextToken(content);
    }

    private boolean contains(String content, String fragment) {
        return content.contains(fragment);
    }
}
