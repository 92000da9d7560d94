/*
 * Lexes content lazily. peek measures the run at the front of the remaining content and tokenises
 * it; skip measures the same run again and drops it. peek never changes state, so repeated peeks
 * build tokens from the same run, and each token needs exactly one skip before the lexer moves on.
 */
package com.lorvoria.editlive.java2.editor.wordimport.soon.lexer;

import com.lorvoria.editlive.java2.editor.wordimport.soon.atom.AtomRunMeasurer;
import com.lorvoria.editlive.java2.editor.wordimport.soon.atom.DefaultAtomRunMeasurer;
import com.lorvoria.editlive.java2.editor.wordimport.soon.token.Token;

public final class OfficeLexer implements Lexer {
    private final AtomRunMeasurer measurer;
    private final TokenLexer tokenLexer;
    private String content;

    public OfficeLexer(String content) {
        measurer = new DefaultAtomRunMeasurer();
        tokenLexer = new DefaultTokenLexer();
        this.content = content;
    }

    public Token peek() {
        String bite = munch();
        return tokenLexer.tokenise(bite);
    }

    public void skip() {
        int length = measure();
        // Once the content is empty, measure returns 0, so skip leaves it empty and peek keeps
        // returning the end token.
        content = content.substring(length);
    }

    private String munch() {
        int length = measure();
        return content.substring(0, length);
    }

    private int measure() {
        return measurer.measure(content);
    }
}
