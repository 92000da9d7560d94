/*
 * Finds links that share the same title and text but point to different hrefs. Swing stores an
 * anchor as an AttributeSet under the HTML.Tag.A key of each element inside it, so check treats
 * consecutive elements with the same href as one link and gathers their text. When the href
 * changes or an element outside any anchor arrives, flushLink compares the finished link with
 * those seen earlier in the pass. seenLinks is cleared at each HTML root, and checkEnd flushes a
 * link still open at the end.
 */
package com.lorvoria.editlive.plugins.accessibility.rules;

import com.lorvoria.editlive.common.EditLiveUtils;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.plugins.accessibility.checkpoints.WcagCheckpoints;
import com.lorvoria.text.StringUtils;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * Checks on links to ensure they meet accessibility guidelines.
 */
public final class LinkCheck implements AccessibilityCheck {
    /**
     * Maps title plus text to the first href seen for it.
     */
    private final HashMap<String, String> seenLinks = new HashMap<String, String>();

    private StringBuilder linkText;

    /**
     * Null when no link is open; every branch of check tests it.
     */
    private String currentHref;

    /**
     * First element of the open link, where a mismatch is reported.
     */
    private Element linkElement;

    private String linkTitle;

    @Override
    public final List<CheckResult> check(Element el, DocumentManager dm, Charset docCharset, boolean wholeDocumentOnly) throws BadLocationException {
        if(EditLiveUtils.tagOf(el) == HTML.Tag.HTML) {
            seenLinks.clear();
            currentHref = null;
            return Collections.emptyList();
        }

        AttributeSet linkAttrs = (AttributeSet) el.getAttributes().getAttribute(HTML.Tag.A);
        if (linkAttrs != null) {
            String href = (String) linkAttrs.getAttribute(HTML.Attribute.HREF);
            if (EditLiveUtils.tagOf(el) == HTML.Tag.IMG) {
                if (href != null) {
                    // An image starts a new link only when none is open; otherwise it just takes
                    // over currentHref.
                    if (StringUtils.isNullOrEmpty(currentHref)) {
                        startLink(el, href, linkAttrs, dm);
                    }

                    currentHref = href;
                    final String alt = (String)el.getAttributes().getAttribute(HTML.Attribute.ALT);
                    // A linked image with non-empty alt adds a fixed marker to the link text, so
                    // it contributes to the comparison key.
                    if ((alt != null) && !StringUtils.isEmptyString(alt)) {
                        linkText.append("okimg");
                    }
                }
            } else {
                if (href != null && currentHref == null) {
                    startLink(el, href, linkAttrs, dm);
                } else if (href != null && href.equals(currentHref)) {
                    // Continuation of the same link: its text is appended and nothing is reported
                    // yet.
                    String linkContent = getElementText(el, dm);
                    linkText.append(linkContent);
                    return Collections.emptyList();
                } else if (href != null && !href.equals(currentHref)) {
                    List<CheckResult> results = flushLink();
                    // Also records the text alone as a key, which a later lookup of title plus
                    // text matches only when that link's title is the empty string.
                    seenLinks.put(linkText.toString(), currentHref);
                    startLink(el, href, linkAttrs, dm);
                    return results;
                } else if (href == null && currentHref != null) {
                    List<CheckResult> results = flushLink();
                    seenLinks.put(linkText.toString(), currentHref);
                    currentHref = null;
                    return results;
                }
            }
        } else if (currentHref != null) {
            List<CheckResult> results = flushLink();
            currentHref = null;
            return results;
        }
        return Collections.emptyList();
    }

    private List<CheckResult> flushLink() throws BadLocationException {
        final String linkKey = linkText.toString();
        // A null title becomes the prefix "null" through string concatenation, so untitled links
        // are compared among themselves.
        final String key = linkTitle + linkKey;
        if (seenLinks.containsKey(key)) {
            final String found = seenLinks.get(key);
            // Untitled "More" to /a is stored first; a later untitled "More" to /b finds /a,
            // differs and is reported at its first element.
            if (currentHref.equals(found)) {
                return Collections.emptyList();
            } else {
                return WcagCheckpoints.pageTitled().issuesFor(linkElement);
            }
        } else {
            seenLinks.put(key, currentHref);
        }

        return Collections.emptyList();
    }

    private static String getElementText(Element el, DocumentManager dm)
            throws BadLocationException {
        final int start = el.getStartOffset();
        final int end = el.getEndOffset();
        return dm.getDocument().getText(start, end - start);
    }

    private void startLink(Element el, String href, AttributeSet linkAttrs,
            DocumentManager dm) throws BadLocationException {
        linkElement = el;
        currentHref = href;
        Object title = linkAttrs.getAttribute(HTML.Attribute.TITLE);
        linkTitle = (title == null ? null : (String)title);
        String txt = getElementText(el, dm);
        linkText = new StringBuilder(txt);
    }

    @Override
    public final List<CheckResult> checkEnd(DocumentManager dm, boolean wholeDocumentOnly) throws BadLocationException {
        // Without this, the last link in the document would never be compared, since no later
        // element ends it.
        if (StringUtils.isNullOrEmpty(currentHref)) {
            return Collections.emptyList();
        }

        return flushLink();
    }

    @Override
    public final void configure(ConfigItem config) { }
}
