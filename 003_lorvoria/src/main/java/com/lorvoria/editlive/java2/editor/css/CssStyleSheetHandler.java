package com.lorvoria.editlive.java2.editor.css;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.CssUtils;
import com.lorvoria.editlive.java2.editor.EditorStyleSheet;
import com.lorvoria.editlive.java2.editor.html.attributes.AttributeCopier;
import com.lorvoria.editlive.util.core.ResourceUrls;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;

/**
 * Receives calls from the CssParser for each CSS statement that is parsed.
 * Builds the elements of the style sheet model.
 */
public class CssStyleSheetHandler implements CssParserCallback {

    private final static Log log = LogFactory.getLog(CssStyleSheetHandler.class);

    /**
     * Create a list of selector strings (each String[] is a group of adjcent
     * selectors between listing commas).
     */
    private List<String[]> selectorGroups = new ArrayList<String[]>();
    /** Store the current selector being built during parsing rules. */
    private List<String> pendingSelectors = new ArrayList<String>();

    private String pendingProperty;
    private MutableAttributeSet attributes = AttributeCopier.create();
    private boolean overwrite;
    private URL baseUrl;
    private final EditorStyleSheet styleSheet;
    private CssParser parser = CssParser.getInstance();

    /**
     * Create a style sheet handler to work that will parse applicable CSS
     * statements and build up a number of rules on the given style sheet.
     * @param styleSheet the style sheet where the rules are to be applied.
     */
    public CssStyleSheetHandler(EditorStyleSheet styleSheet) {
        this.styleSheet = styleSheet;
    }

    /**
     * Parses inline-style text with the baseUrl left by the previous parse, which is null if none
     * has run. A copy is returned because the next parse clears the shared attribute set. Returns
     * null on an IOException.
     */
    public final AttributeSet parseDeclaration(String declaration) {
        try {
            Reader reader = new StringReader(declaration);
            parse(baseUrl, reader, true, false);
            return attributes.copyAttributes();
        } catch (IOException ex) {
            log.debug("Failed to parse declaration: " + declaration, ex);
            return null;
        }
    }

    /**
     * Resets all per-parse state, so leftovers from an earlier or aborted parse cannot leak into
     * this one.
     */
    public final void parse(URL baseUrl, Reader reader, boolean inline, boolean overwrite) throws IOException {
        this.baseUrl = baseUrl;
        this.overwrite = overwrite;
        attributes.removeAttributes(attributes);
        pendingSelectors.clear();
        selectorGroups.clear();
        pendingProperty = null;
        parser.parse(reader, this, inline);
    }

    /**
     * This is called when the parser comes accross the import statement.
     *
     * @param location the location of the imported style sheet.
     */
    @Override
    public final void handleImport(String location) {
        URL url = ResourceUrls.toUrl(baseUrl, location);
        // An unresolvable location is ignored without logging.
        if (url != null) {
            styleSheet.importStyleSheet(url);
            // This is an identity check. Only imports read with the very URL object held as the
            // sheet's base are recorded; imports nested inside imported sheets are not.
            if (baseUrl == styleSheet.getBase()) {
                // If reading the document's own style sheet, record the import.
                styleSheet.recordImport(location);
            }
        }
    }

    @Override
    public final void addSelectorText(String selectorString) {
        String normalString = CssUtils.normalizeSelector(selectorString, false, styleSheet.caseSensitive);
        StringBuilder currentSelector = new StringBuilder();
        // Splits on every comma. "h1,h2" closes the group [h1] and leaves "h2" pending. "a,,b"
        // yields an empty group entry, which applyRules rejects.
        for (int i = 0; i < normalString.length(); i++) {
            char c = normalString.charAt(i);
            if (c == ',') {
                pendingSelectors.add(currentSelector.toString());
                flushSelectors();
                currentSelector.setLength(0);
            } else {
                currentSelector.append(c);
            }
        }
        if (currentSelector.length() > 0) {
            pendingSelectors.add(currentSelector.toString());
        }
    }

    /**
     * Finish the current set of selectors (may only be one that has been
     * collected but there is nothing wrong with that) ready to collect more
     * selectors to apply the next set of CSS rules to.
     */
    @Override
    public final void finishSelectors() {
        if (!pendingSelectors.isEmpty())
            flushSelectors();
        pendingProperty = null;
    }

    /**
     * Add the list of pendingSelectors to the list of selector groups.
     * Clear the groups to allow another list to be added.
     */
    private void flushSelectors() {
        String[] ss = new String[pendingSelectors.size()];
        ss = pendingSelectors.toArray(ss);
        selectorGroups.add(ss);
        pendingSelectors.clear();
    }

    @Override
    public final void setProperty(String property) {
        // Property names are matched case-insensitively. Values keep their case unless listed in
        // lowercaseProperties.
        pendingProperty = property.toLowerCase();
    }

    @Override
    public final void setValue(String value) {
        if (pendingProperty != null) {
            CSS.Attribute attr = CSS.getAttribute(pendingProperty);
            if (attr == null) {
                attr = BorderSides.getAttribute(pendingProperty, false);
            }
            // Values from imported style sheets are resolved against their own base.
            if (baseUrl != styleSheet.getBase()) {
                value = ResourceUrls.resolveUrls(baseUrl, value);
            }
            if (lowercaseProperties.contains(attr))
                value = value.toLowerCase();

            Object valueObject;
            if (attr == CSS.Attribute.BACKGROUND_IMAGE) {
                valueObject = ResourceUrls.normalizeBackgroundImage(value);
            } else {
                valueObject = value;
            }

            // Shorthands are expanded into a nested attribute set, which is stored as the value in
            // place of the raw string.
            if (attr == CSS.Attribute.MARGIN || attr == CSS.Attribute.PADDING
                    || attr == CSS.Attribute.FONT || attr == CSS.Attribute.BACKGROUND
                    || attr == CSS.Attribute.BORDER_WIDTH || attr == CSS.Attribute.LIST_STYLE) {
                MutableAttributeSet a = AttributeCopier.createFor(value);
                styleSheet.addCSSAttribute(a, attr, value);
                valueObject = a;
            }
            attributes.addAttribute(attr, valueObject);
            // Mark this as done so that the next setProperty starts afresh.
            pendingProperty = null;
        }
    }

    /**
     * Properties whose values are stored in lower case.
     */
    private final static List<CSS.Attribute> lowercaseProperties = Arrays.asList(
         CSS.Attribute.FONT_STYLE, CSS.Attribute.FONT_WEIGHT,
         CSS.Attribute.FONT_VARIANT, CSS.Attribute.TEXT_ALIGN,
         CSS.Attribute.TEXT_DECORATION, CSS.Attribute.VERTICAL_ALIGN
    );

    /**
     * Add the rules made in this rule set to any selectors which have
     * already been declared.
     */
    @Override
    public final void applyRules() {
        for (String[] ss : selectorGroups) {
            // Disable if a selector is invalid.
            boolean validSelector = false;
            // A group is skipped if it is empty or holds any empty selector, as produced by a
            // leading or doubled comma.
            if (ss.length > 0) {
                validSelector = true;
                for (String s : ss) {
                    if (s.isEmpty()) {
                        validSelector = false;
                        break;
                    }
                }
            }
            // If there is a selector.
            if (validSelector) {
                // Every group of the rule set receives the same attribute object, which is cleared
                // right after the loop.
                styleSheet.applyRule(ss, overwrite, attributes);
            }
        }
        attributes.removeAttributes(attributes);
        selectorGroups.clear();
    }
}
