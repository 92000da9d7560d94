/*
 * Walks DocumentSpellChecker over a SpellingIterator from start(), then from one SpellingError to
 * the next through ignore or ignoreAll, until null ends the walk. checker wires a stub dictionary
 * over a fixed word set, the factory's plain string parser and a proxy OperationManager that
 * reports nothing removed.
 */
package com.lorvoria.editlive.java2.editor.spelling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.editor.spelling.parser.StringParser;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * The spell check dialog's walk through a document: misspelt and doubled words in order, with
 * their offsets; markup skipped in the code view; ignore all passing over later repeats.
 */
public class DocumentSpellCheckerTest {

    /** A document with no tracked changes: nothing is removed. */
    private static final OperationManager NO_CHANGES = (OperationManager) Proxy.newProxyInstance(
        OperationManager.class.getClassLoader(), new Class[] {OperationManager.class}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                // isRemoved answers false; every other method hands back its second argument
                // unchanged.
                return method.getName().equals("isRemoved") ? Boolean.FALSE : args[1];
            }
        });

    private static DocumentSpellChecker checker(String text, boolean codeView) {
        // ignoreAll adds to this set, so each checker gets its own; words are lower-cased before
        // lookup, which lets "The" pass.
        final Set known = new HashSet(Arrays.asList("the", "cat", "sat", "on", "a", "mat", "p", "class"));
        SpellingDictionary dictionary = new SpellingDictionary() {
            public boolean check(String word) { return known.contains(word.toLowerCase()); }
            public int getResult() { return 2; }
            public String getAutoCorrectWord() { return null; }
            public void ignoreAll(String word) { known.add(word.toLowerCase()); }
            public boolean isSplittingHyphonatedWords() { return false; }
        };
        // The factory setting is static, so turning it off here also holds for tests that run
        // later.
        StringParserFactory.setUseLorvoriaParser(false);
        StringParser parser = StringParserFactory.getStringParser(text, NO_CHANGES, false);
        return new DocumentSpellChecker(new SpellingIterator(0, text, dictionary, parser, codeView));
    }

    @Test
    public void findsMisspeltAndDoubledWordsInOrder() {
        DocumentSpellChecker checker = checker("The the cat sat on teh mat", false);
        SpellingError error = checker.start();
        assertEquals("the", error.getIncorrectWord());
        // 4 is the second "the": only the repeat is flagged, and "The " before it takes four
        // characters.
        assertEquals(4, error.getStartOffset());
        assertEquals(4, error.getErrorType());
        error = error.ignore();
        assertEquals("teh", error.getIncorrectWord());
        // "The the cat sat on " is 19 characters long, and "teh" ends three later at 22.
        assertEquals(19, error.getStartOffset());
        assertEquals(22, error.getEndOffset());
        assertEquals(2, error.getErrorType());
        assertNull(error.ignore());
    }

    @Test
    public void codeViewSkipsMarkupAndIgnoreAllPassesRepeats() {
        DocumentSpellChecker checker = checker("<p class=\"wrod\">wrod a wrod</p>", true);
        SpellingError error = checker.start();
        assertEquals("wrod", error.getIncorrectWord());
        // 16 is the length of the opening tag, so the "wrod" inside its attribute, at 10, was
        // passed over.
        assertEquals(16, error.getStartOffset());
        // Ignore all adds "wrod" to the word set, so its repeat after "a" is not reported and the
        // walk ends.
        assertNull(error.ignoreAll());
    }
}
