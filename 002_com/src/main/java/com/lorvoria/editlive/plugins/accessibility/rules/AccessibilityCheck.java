package com.lorvoria.editlive.plugins.accessibility.rules;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.model.DocumentManager;

import java.nio.charset.Charset;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;

/**
 * Common interface to a set of specific accessibility checks, covering a range of different HTML elements.
 */
public interface AccessibilityCheck {

    /**
     * Run a series of checks against the supplied {@code el} element. Will return a list of the outcomes of
     * discovered issues (possibly an empty list if no problems are encountered).
     * @param el the el it's all about
     * @param dm the parent document manager
     * @param docCharset the character set of the current document
     * @param wholeDocumentOnly whether a whole document is being checked
     */
    public List<CheckResult> check(Element el, DocumentManager dm, Charset docCharset, boolean wholeDocumentOnly) throws BadLocationException;

    /**
     * Finish the parsing of the document, signalling the end of parsing to each check, giving them the opportunity
     * to run any state-keeping code to report regarding the entire document, as opposed to a single element. Will
     * return a list of any issues discovered (possibly an empty list if no problems are encountered).
     * @param dm the parent document manager
     * @param wholeDocumentOnly whether a whole document is being checked
     */
    public List<CheckResult> checkEnd(DocumentManager dm, boolean wholeDocumentOnly) throws BadLocationException;

    /**
     * Reads any settings the check needs from the configuration.
     */
    public void configure(ConfigItem config);
}
