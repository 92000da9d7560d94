package com.lorvoria.editlive.java2.editor.accessibility;

import java.util.Collection;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;

/**
 * Performs some sort of accessibility check on a particular element.
 */
public interface AccessibilityCheck {

    /**
     * Performs an accessibility check on a particular element. Returns the
     * list of errors found.
     * @param el Element checker is running against.
     * @return List of AccessibilityErrors
     */
    Collection/*AccessibilityError*/ checkElement(Element el, String encoding) throws BadLocationException;

    /**
     * Performs some final checks on the document if necessary. Return the list
     * of errors found.
     * @param doc The document being checked.
     * @return List of AccesibilityErrors
     */
    Collection/*AccessibilityError*/ endDocument(Document doc, String encoding) throws BadLocationException;
}
