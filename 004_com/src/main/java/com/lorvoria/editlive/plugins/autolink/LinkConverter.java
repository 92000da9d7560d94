/*
 * Turns the address just typed in the editor into a hyperlink. On a space, newline, tab or closing
 * parenthesis, it reads the current paragraph's text up to the caret. It trims trailing characters
 * while counting them in offsetFromCaret, then keeps the text after the last separator. isUrl
 * checks that candidate and stores the final address in uri. applyHyperlink then adds an anchor
 * with that href over the range ending offsetFromCaret before the caret. Both fields are reset on
 * each check, so these steps must run in this order.
 */
package com.lorvoria.editlive.plugins.autolink;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.model.DocumentManager;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

/**
 * Converts typed web addresses and email addresses into hyperlinks, including
 * addresses that do not begin with a scheme such as http://.
 */
public class LinkConverter extends KeyAdapter {

    private static final Log log = LogFactory.getLog(LinkConverter.class);

    private final JTextPane pane;

    private final DocumentModifier modifier;

    private final ELJBean bean;

    /**
     * Count of characters trimmed off the end of the candidate; subtracted from the caret position
     * to find where the link ends.
     */
    private int offsetFromCaret;

    /**
     * Address from the last isUrl call, including any added scheme; null when the candidate was
     * rejected.
     */
    private String uri;

    private final DocumentManager documentManager;

    public LinkConverter(ELJBean bean, JTextPane pane) {
        this.modifier = bean.getDocumentModifier();
        this.documentManager = bean.getDocumentManager();
        this.pane = pane;
        this.bean = bean;
        this.pane.addKeyListener(this);
    }

    public void keyTyped(KeyEvent e) {
        char keyChar = e.getKeyChar();
        if (isTriggerCharacter(keyChar)) {
            checkForUrlsToConvert(keyChar);
        }
    }

    private boolean isTriggerCharacter(char keyChar) {
        return keyChar == ' ' ||
                keyChar == '\n' ||
                keyChar == '\r' ||
                keyChar == '\t' ||
                keyChar == ')';
    }

    /**
     * A BadLocationException leaves the text unlinked and is only logged at debug level.
     */
    private void checkForUrlsToConvert(char keyChar) {
        try {
            String link = getMostLikelyLinkText(keyChar);
            if (isUrl(link)) {
                // Read after getMostLikelyLinkText so it includes that trimming. Example: caret
                // 30, two trimmed characters and a 9-character link give the range 19 to 28.
                int endOffset = getEndOffset();
                applyHyperlink(endOffset - link.length(), endOffset, uri);
            }
        } catch (BadLocationException ex) {
            log.debug("Failed to create URL from text.", ex);
        }
    }

    /**
     * Get the most likely end offset for the hyperlink, this accomodates cases where the trigger
     * character wasn't the last offset of the document, or where the trigger character is
     * ignored, such as right parenthesis.
     */
    private int getEndOffset() {
        return pane.getCaretPosition() - offsetFromCaret;
    }

    /**
     * Return whether the link text string constitutes a valid url.  If it does, that url is made
     * available in {@link #uri}.
     */
    private boolean isUrl(String link) {
        uri = null;
        try {
            if (link.startsWith("http://") || link.startsWith("ftp://") || link.startsWith("https://") ||
                    link.startsWith("file:/")) {
                String stringUri = link;
                new URI(stringUri);
                uri = stringUri;
                return true;
            } else if (link.startsWith("www.") ||
                    link.startsWith("www1.") || link.startsWith("www2.") || link.startsWith("www3.")) {
                String stringUri = "http://" + link;
                new URI(stringUri);
                uri = stringUri;
                return true;
            } else {
                if (!isAnEmailAddress(link)) {
                    return false;
                }
                String stringUri = "mailto:" + link;
                new URI(stringUri);
                uri = stringUri;
                return true;
            }
        } catch (URISyntaxException e) {
            return false;
        }
    }

    private boolean isAnEmailAddress(String link) {
        return link.indexOf("@") > 0 && link.substring(link.indexOf("@")).indexOf('.') > 1;
    }

    /**
     * Return the most likely candidate for a hyperlink in the current paragraph.
     */
    private String getMostLikelyLinkText(char keyChar) throws BadLocationException {
        String paragraph = getParagraphForLinkFromDocument();
        String link = ignoreLastCharacterIfWhitespace(paragraph);
        if (keyChar == '\t') {
            // tabs and shift-tabs don't prevent hyperlinking, so trailing breaking spaces
            // screw up the logic of link location.
            link = ignoreTrailingBreakingSpaces(link);
        }
        link = ignoreTrailingDotsAndCommas(link);
        link = startAfterFirstSpaceOrLeftBrace(link);
        return link;
    }

    private String getParagraphForLinkFromDocument() throws BadLocationException {
        // Reset here so trimming from an earlier check does not shift this link's end.
        offsetFromCaret = 0;
        int caretPos = pane.getCaretPosition();
        Element paragraph = documentManager.getParagraphElement(caretPos);
        // Both fallbacks can move to an earlier element; the text still runs to the caret.
        paragraph = usePreviousParagraphIfCurrentParagraphEmpty(paragraph, pane.getDocument());
        paragraph = usePreviousBlockElementIfAtStartOfElement(paragraph, caretPos);
        return pane.getDocument().getText(paragraph.getStartOffset(), caretPos - paragraph.getStartOffset());
    }

    private String startAfterFirstSpaceOrLeftBrace(String link) {
        int startLink = Math.max(link.lastIndexOf(' '), link.lastIndexOf('('));
        startLink = Math.max(startLink, link.lastIndexOf('\u00A0'));
        if (startLink >= 0) {
            link = link.substring(startLink + 1);
        }
        link = link.trim();
        return link;
    }

    private String ignoreTrailingDotsAndCommas(String link) {
        // An empty string ends with neither character, so the loop stops once nothing is left.
        while (link.endsWith(".") || link.endsWith(",")) {
            link = decreaseLinkSize(link);
        }
        return link;
    }

    String ignoreTrailingBreakingSpaces(String link) {
        // Only non-breaking spaces are removed here; each is counted like the other trims.
        while (link.length() > 0 && link.charAt(link.length() - 1) == '\u00A0') {
            link = decreaseLinkSize(link);
        }
        return link;
    }

    /**
     * Every trim helper goes through here, so offsetFromCaret always equals the number of
     * characters cut from the end.
     */
    private String decreaseLinkSize(String link) {
        link = link.substring(0, link.length() - 1);
        offsetFromCaret++;
        return link;
    }

    String ignoreLastCharacterIfWhitespace(String link) {
        if (link.length() == 0) {
            return link;
        }
        char lastCharInLink = link.charAt(link.length() - 1);
        // At most one whitespace character is removed here.
        if (Character.isWhitespace(lastCharInLink)) {
            link = decreaseLinkSize(link);
        }
        return link;
    }

    private Element usePreviousBlockElementIfAtStartOfElement(Element paragraph, int caretPos) {
        // When the caret sits exactly at a paragraph's start, the text before it belongs to the
        // element holding caretPos - 1.
        if (paragraph.getStartOffset() == caretPos) {
            paragraph = documentManager.getParagraphElement(caretPos - 1);
        }
        return paragraph;
    }

    private Element usePreviousParagraphIfCurrentParagraphEmpty(Element paragraph, Document document) {
        // an empty paragraph falls back to its previous sibling, unless that ends in a non-breaking space
        if (paragraph.getEndOffset() - paragraph.getStartOffset() == 1) {
            Element previousSibling = documentManager.getElementNavigator(paragraph).getPreviousSibling();
            try {
                if (document.getText(previousSibling.getEndOffset() - 1, 1).charAt(0) != '\u00A0') {
                    paragraph = previousSibling;
                }
            } catch (BadLocationException e) {
                // revert to the default behaviour if we can't figure out what to do.
            }
        }
        return paragraph;
    }

    private void applyHyperlink(final int startOffset, final int endOffset, final String href) throws BadLocationException {
        // Deferred with invokeLater so the attribute change runs on the event dispatch thread
        // after the current key event has been handled.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                bean.getEventBroadcaster().broadcastSimpleEvent(
                        199);
                bean.getEventBroadcaster().broadcastSimpleEvent(
                        232);
                try {
                    // Adds the anchor attributes over the range and removes none, given the empty
                    // list; the last broadcast still runs if this fails.
                    modifier.adjustCharacterAttributes(startOffset, endOffset,
                            getAttributesToAdd(href), Collections.EMPTY_LIST);
                } catch (BadLocationException e) {
                    log.error("Unable to update the character attributes on the hyperlink text (" + href + ")", e);
                }
                bean.getEventBroadcaster().broadcastSimpleEvent(
                        233);
            }

            // Nests an attribute set holding HREF under the HTML.Tag.A key, the form Swing's HTML
            // documents use for link attributes.
            private MutableAttributeSet getAttributesToAdd(String href) {
                MutableAttributeSet add = new SimpleAttributeSet();
                MutableAttributeSet linkAttributes = new SimpleAttributeSet();
                add.addAttribute(HTML.Tag.A, linkAttributes);
                linkAttributes.addAttribute(HTML.Attribute.HREF, href);
                return add;
            }
        });
    }
}
