package com.lorvoria.editlive.java2.editor.parser;

import java.lang.reflect.Method;

import javax.swing.text.html.parser.DTD;

/**
 * The HTML parser the editor's document parsers extend: Swing's DTD-driven parser, whose
 * makeTag and handle* hooks they override. The two positions Swing keeps for its own document
 * parser are read from it (the run needs javax.swing.text.html.parser opened, as for the DTD).
 */
public class Parser extends javax.swing.text.html.parser.Parser {

    private static final Method BLOCK_START = swingMethod("getBlockStartPosition");
    private static final Method END_OF_LINE = swingMethod("getEndOfLineString");

    public Parser(DTD dtd) {
        super(dtd);
    }

    /**
     * The offset in the input where the tag or text being reported starts.
     */
    protected int getBlockStartPosition() {
        return ((Integer) call(BLOCK_START)).intValue();
    }

    /**
     * The line ending used most in the input: "\n", "\r" or "\r\n".
     */
    protected String getEndOfLineString() {
        return (String) call(END_OF_LINE);
    }

    private Object call(Method method) {
        try {
            return method.invoke(this);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the parser state: " + e);
        }
    }

    private static Method swingMethod(String name) {
        try {
            Method method = javax.swing.text.html.parser.Parser.class.getDeclaredMethod(name);
            method.setAccessible(true);
            return method;
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }
}
