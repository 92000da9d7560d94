/*
 * Handles link tags whose media is absent, screen or all by registering style sheets with the
 * styles manager. A rel of stylesheet imports the sheet directly. Any other link that carries a
 * title is offered as an alternate style sheet under that title. URLs are resolved against the
 * base URL given at construction, or used as written when that is null. Links for other media get
 * only the superclass handling.
 */
package com.lorvoria.editlive.java2.editor.htmlreader.actions;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.htmlreader.ElementSpecRulesEngine;
import com.lorvoria.editlive.java2.editor.htmlreader.StylesManager;
import com.lorvoria.editlive.util.core.URLUtils;

import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/** Handles a link tag
 */
public class LinkAction extends TagAction
{
    /**
     * Shared logger
     */
    private static final Log log = LogFactory.getLog(LinkAction.class);

    /**
     * The base URL against which the link tags' relative URLs are resolved.
     * May be null.
     */
    private final URL _baseUrl;

    /**
     * A StylesManager for this document.
     */
    private final StylesManager _stylesManager;

    /**
     * Constructor.
     * @param baseUrl the base URL for the document.  If this is null, the
     *  link URLs are used as given.
     */
    public LinkAction(URL baseUrl, StylesManager stylesManager)
    {
        _baseUrl = baseUrl;
        _stylesManager = stylesManager;
    }

    public void actionSimpleTag(
        ElementSpecRulesEngine engine,
        HTML.Tag tag,
        MutableAttributeSet attrs)
    {
        String rel = getAttribute(attrs, HTML.Attribute.REL);
        
        if (isMediaApplicable(attrs))
        {
            if (rel != null && rel.equalsIgnoreCase("stylesheet")) {
                _stylesManager.importStyleSheet(getUrl(attrs));
            }
            else {
                // A link that is neither a stylesheet nor titled is not registered at all.
                String title = getAttribute(attrs, HTML.Attribute.TITLE);
                if (title != null) {
                    _stylesManager.addAlternateStyleSheet(title, getUrl(attrs));
                }
            }
        }

        super.actionSimpleTag(engine, tag, attrs);
    }

    private boolean isMediaApplicable(MutableAttributeSet attrs) {
        // The media value is matched whole and ignoring case, so a list such as "screen, print"
        // does not count as applicable.
        String media = getAttribute(attrs, HTML.getAttributeKey("media"));
        return media == null || 
                media.equalsIgnoreCase("screen") ||
                media.equalsIgnoreCase("all");
    }

    private URL getUrl(MutableAttributeSet attrs) {
        String href = getAttribute(attrs, HTML.Attribute.HREF);
        try {
            if (_baseUrl != null) {
                // The href is combined with the base as strings before parsing.
                href = URLUtils.combineURL(_baseUrl.toString(), href);
            }
            return new URL(href);
        }
        catch (MalformedURLException e) {
            // An href that still fails to parse is logged, and the caller receives null.
            log.error("Invalid URL to linked stylesheet: " + href);
        }
        return null;
    }

    private String getAttribute(MutableAttributeSet attrs, HTML.Attribute name) {
        return (String) attrs.getAttribute(name);
    }
}
