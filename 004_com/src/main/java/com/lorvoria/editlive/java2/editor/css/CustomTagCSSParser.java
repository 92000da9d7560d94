package com.lorvoria.editlive.java2.editor.css;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.DocumentInfo;
import com.lorvoria.editlive.java2.editor.LorvoriaStyleSheet;
import com.lorvoria.editlive.java2.editor.parser.ETag;
import com.lorvoria.editlive.java2.editor.views.LabelBlockView;
import com.lorvoria.editlive.java2.editor.views.LabelEmptyView;
import com.lorvoria.editlive.java2.editor.views.LabelInlineView;
import com.lorvoria.editlive.util.core.CSSUtils;
import com.lorvoria.editlive.util.core.URLUtils;
import com.lorvoria.tidy.TagTable;

import java.io.StringReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.text.html.HTML;

/**
 * Collects properties from CSS rules whose last selector token is a bare element name, keyed by
 * that name. registerTags turns names whose rules set "display" into custom tags with label views.
 * Collected properties persist across parse calls until reset.
 */
public class CustomTagCSSParser {

    public static final String IMAGE_URL = "lorvoria-icon";
    public static final String START_IMAGE_URL = "lorvoria-start-icon";
    public static final String END_IMAGE_URL = "lorvoria-end-icon";
    public static final String LABEL = "lorvoria-label";
    public static final String START_LABEL = "lorvoria-start-label";
    public static final String END_LABEL = "lorvoria-end-label";

    private static final Log log = LogFactory.getLog(CustomTagCSSParser.class);

    private final CSSCallback _callback;
    private final DocumentInfo _info;

    public CustomTagCSSParser(DocumentInfo info) {
        _info = info;
        _callback = new CSSCallback(_info);
    }

    public void parse(final String styles) {
        // Relative URLs in these styles resolve against the document base URL.
        parse(styles, _info.getDocumentBaseURL());
    }

    /**
     * In order to be able to load images contained in the style sheet, we must know the location of the style sheet and
     * pass this so it knows where to resolve relative URL pointers from.
     *
     * @param styles The raw style declarations.
     * @param url    The URL where the style declaration originated.
     */
    public void parse(final String styles, final URL url) {
        // A null string is ignored and the base URL is left unchanged.
        if (styles == null) {
            return;
        }

        try {
            // Imports resolve against this base URL. Icon URLs are resolved against it when each
            // rule ends.
            _callback.setBaseURL(url);
            ECSSParser parser = new ECSSParser();
            // On a parse error, tags from rules finished before the failure are kept.
            parser.parse(new StringReader(styles), _callback, false);
        } catch (Exception e) {
            // Just skip CSS that cannot be parsed
            log.error("Failed to parse CSS to identify custom tags.", e);
        }
        log.debug("Finished parsing.");
    }

    /**
     * Registers any custom tags that were found by parsing.
     */
    public void registerTags() {
        _callback.process();
        log.debug("Finished registering tags.");
    }

    /**
     * Clears the custom tags collected by previous parses.
     */
    public void reset() {
        _callback.reset();
    }

    public void parseURL(String href) {

        // Needs a non-null document base URL. Download and URL errors are only logged at debug
        // level.
        final String h = URLUtils.combineURL(_info.getDocumentBaseURL().toString(), href);
        try {
            final URL url = new URL(h);

            final String styles = LorvoriaStyleSheet.downloadStylesheet(url);
            parse(styles, url);
        } catch (Exception ex) {
            log.debug("Failed to retrieve linked stylesheet: " + h, ex);
        }
    }

    /**
     * Receives parser events. Selector tokens build up until a comma or startRule ends a selector;
     * properties gather until endRule.
     */
    private class CSSCallback implements ECSSParser.CSSParserCallback {

        // Member fields for maintaining parsing state.
        private final List selectors = new LinkedList();
        private final List selectorTokens = new LinkedList();
        private String propertyName;
        private final Map _properties = new HashMap();
        private URL _baseURL;

        // Properties collected per tag name; kept between parses until reset.
        private final Map _customTags = new HashMap();

        private final DocumentInfo _info;

        public CSSCallback(DocumentInfo info) {
            _info = info;
            _baseURL = _info.getDocumentBaseURL();
        }

        public void setBaseURL(URL baseURL) {
            _baseURL = baseURL;
        }

        public void handleImport(String importString) {

            // parseURL sets _baseURL to the imported sheet's URL, so the value must be saved here
            // first.
            final URL currentBaseURL = _baseURL; // Store this for after URL resolution

            // Allow any URLs expressed relative to the original
            // StyleSheet location
            final URL newURL = CSSUtils.getImportURL(_baseURL, importString);
            if (newURL != null) {
                CustomTagCSSParser.this.parseURL(newURL.toExternalForm());
            } else {
                // Cannot create an absolute URL from this documents
                // base URL so treat this as a relative link and just
                // combine the original StyleSheet location with the
                // relative import.
                CustomTagCSSParser.this.parseURL(URLUtils.combineURL(_baseURL.toString(), importString));
            }

            // Resolve this back against the parent stylesheet so
            // that further relative links resolve properly.
            _baseURL = currentBaseURL;
        }

        /**
         * Examples: "h1," adds "h1" and ends the selector; "h1,h2" adds "h1", ends it, then starts
         * a new selector with "h2". A lone "," only ends the selector.
         */
        public void handleSelector(String selector) {
            final int length = selector.length();
            if (selector.endsWith(",")) {
                if (length > 1) {
                    selector = selector.substring(0, length - 1);
                    selectorTokens.add(selector);
                }
                endSelector();
            } else if (selector.indexOf(',') >= 0) {
                final int pos = selector.indexOf(',');
                final String before = selector.substring(0, pos);
                final String after = selector.substring(pos + 1);
                if (before.length() != 0) {
                    selectorTokens.add(before);
                }
                endSelector();
                if (after.length() != 0) {
                    handleSelector(after);
                }
            } else if (length > 0) {
                selectorTokens.add(selector);
            }
        }

        public void endSelector() {
            // For "div span" the array is {"div", "span"}; the last element is the one the rule
            // applies to.
            String[] selector = new String[selectorTokens.size()];
            selector = (String[]) selectorTokens.toArray(selector);
            selectors.add(selector);
            selectorTokens.clear();
        }

        public void startRule() {
            // Ends a selector that had no trailing comma.
            if (!selectorTokens.isEmpty())
                endSelector();
            propertyName = null;
        }

        public void handleProperty(String property) {
            this.propertyName = property;
        }

        public void handleValue(String value) {
            // A value without a pending property name is dropped, and each name takes only its
            // first value.
            if (this.propertyName != null) {
                this._properties.put(this.propertyName, value);
                this.propertyName = null;
            }
        }

        public void endRule() {
            // For each of the selectors listed for this rule we
            // will look for an element name. Since we are only concerned
            // with custom tags in this parser, that is what we will look for.
            for (Object o : selectors) {
                String[] selector = (String[]) o;
                if (selector.length > 0) {
                    // Remember DOM based CSS rules for the last element in the stack.
                    final String tagName = selector[selector.length - 1];
                    // For example, "div p" records "p", while "p.note" and "a:hover" are skipped.
                    if (tagName.indexOf('.') < 0 && tagName.indexOf(',') < 0 && tagName.indexOf(':') < 0) { // Not expressing a class!

                        // Make sure that we store each tag name mapped to a new Map
                        // for the properties for this tag but later rules should just have
                        // their properties add to the existing Map.
                        Map map = (Map) _customTags.get(tagName);
                        if (map == null) {
                            map = new HashMap();
                            _customTags.put(tagName, map);
                        }
                        // A later rule overwrites an earlier value for the same property of the
                        // same tag.
                        map.putAll(_properties);
                        resolveIcon(map, IMAGE_URL);
                        resolveIcon(map, START_IMAGE_URL);
                        resolveIcon(map, END_IMAGE_URL);
                    }
                }
            }
            this._properties.clear();
            this.selectors.clear();
        }

        private void resolveIcon(Map map, String key) {
            final String value = (String) _properties.get(key);
            if (value != null) {
                map.put(key, CSSUtils.getURL(_baseURL, value));
            }
        }

        /**
         * Only tags with a "display" property are registered. Tags that already have a custom view
         * are skipped, so repeated calls do not register twice.
         */
        public void process() {
            final Iterator keySet = _customTags.keySet().iterator();
            while (keySet.hasNext()) {
                String tagName = (String) keySet.next();
                final Map properties = (Map) _customTags.get(tagName);

                if (properties.containsKey("display")) {
                    final boolean isBlock = "block".equals(properties.get("display"));
                    final boolean isInline = "inline".equals(properties.get("display"));
                    final boolean isCollapsed = "collapsed".equals(properties.get("display"));

                    // The third argument is true for "collapsed" and for any display other than
                    // block or inline, such as "none".
                    final HTML.Tag tag = ETag.getETag(tagName, isBlock, isCollapsed || (!isBlock && !isInline));
                    // Only ETag results get a view.
                    if (tag instanceof ETag && _info.getCustomTagController().getCustomViews().get(tag) == null) {

                        URL imageURL = (URL) properties.get(IMAGE_URL);
                        URL startImageURL = (URL) properties.get(START_IMAGE_URL);
                        URL endImageURL = (URL) properties.get(END_IMAGE_URL);
                        // "lorvoria-icon" stands in for either end that has no icon of its own.
                        if (startImageURL == null) startImageURL = imageURL;
                        if (endImageURL == null) endImageURL = imageURL;

                        Icon startIcon = null;
                        if (startImageURL != null) {
                            try {
                                startIcon = new ImageIcon(startImageURL);
                            } catch (Exception ex) {
                                log.error("Failed to create start icon.", ex);
                            }
                        }

                        Icon endIcon = null;
                        if (endImageURL != null) {
                            try {
                                endIcon = new ImageIcon(endImageURL);
                            } catch (Exception ex) {
                                log.error("Failed to create end icon.", ex);
                            }
                        }

                        final String label = (String) properties.get(LABEL);
                        String startLabel = (String) properties.get(START_LABEL);
                        String endLabel = (String) properties.get(END_LABEL);
                        if (startLabel == null) startLabel = label;
                        if (endLabel == null) endLabel = label;

                        final Class viewClass;
                        final int type;
                        // Types: block gives 1, inline 0, collapsed 3, and any other display value
                        // 2 as an empty tag.
                        if (isBlock) {
                            type = 1;
                            viewClass = LabelBlockView.class;
                            TagTable.getDefaultTagTable().defineBlockTag(tagName);
                        } else if (isInline) {
                            type = 0;
                            viewClass = LabelInlineView.class;
                            TagTable.getDefaultTagTable().defineInlineTag(tagName);
                        } else if (isCollapsed) {
                            type = 3;
                            viewClass = LabelEmptyView.class;
                            TagTable.getDefaultTagTable().defineCollapsableTag(tagName);
                        } else {
                            type = 2;
                            viewClass = LabelEmptyView.class;
                            TagTable.getDefaultTagTable().defineEmptyTag(tagName);
                        }

                        // Positional: start icon, start label, end icon, end label, null, tag.
                        final Object[] data = new Object[] {startIcon, startLabel, endIcon, endLabel, null, tag};
                        log.debug("Register: " + tagName);
                        _info.getCustomTagController().addCustomView(tagName, type, viewClass, data);
                    }
                }
            }
        }

        public void reset() {
            _customTags.clear();
        }
    }
}
