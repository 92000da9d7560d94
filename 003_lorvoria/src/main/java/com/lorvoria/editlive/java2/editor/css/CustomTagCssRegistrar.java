/*
 * Collects CSS rules keyed by plain element selectors and turns those with a display property into
 * custom tag views on the editor. parseStyleSheet and loadLinkedStyleSheet feed CSS text through
 * the shared CssParser into one CustomTagRuleCollector, whose collected rules are never cleared,
 * so several sheets, including @import targets, merge into one map. registerTags should be called
 * after all parsing, since it reads that merged map and registers each new tag with
 * CustomTagRegistry and the editor's custom tag controller. The collector's baseUrl follows the
 * sheet being parsed, so relative imports and icon paths resolve against it.
 */
package com.lorvoria.editlive.java2.editor.css;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.CustomTagType;
import com.lorvoria.editlive.common.EditContext;
import com.lorvoria.editlive.java2.editor.EditorStyleSheet;
import com.lorvoria.editlive.java2.editor.contentmodel.CustomHtmlTag;
import com.lorvoria.editlive.java2.editor.layout.BlockCustomTagView;
import com.lorvoria.editlive.java2.editor.layout.CollapsibleCustomTagView;
import com.lorvoria.editlive.java2.editor.layout.ComponentView;
import com.lorvoria.editlive.model.tags.CustomTagRegistry;
import com.lorvoria.editlive.util.core.ResourceUrls;
import com.lorvoria.editlive.util.core.UrlUtil;

import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.text.html.HTML;

/**
 * A class to hold parsed CSS rules which may describe custom tag elements.
 * When the CSS has been parsed custom tag definitions may be registered.
 */
public class CustomTagCssRegistrar {

    private final static Log log = LogFactory.getLog(CustomTagCssRegistrar.class);

    private final EditContext editor;
    private final CustomTagRuleCollector ruleCollector;

    public CustomTagCssRegistrar(EditContext editContext) {
        editor = editContext;
        // One collector is created per registrar and reused for every sheet it parses, so
        // declarations gathered from separate sheets end up in the same map.
        ruleCollector = new CustomTagRuleCollector(editor);
    }

    /**
     * Parse the CSS for custom tag elements.
     * @param css the CSS source to use.
     */
    public final void parseStyleSheet(String css) {
        // The document's base URL is used, so relative @import locations in this CSS resolve
        // against the document itself.
        parseCss(css, editor.getDocumentBaseURL());
    }

    /**
     * A null css is skipped without logging; any parse exception is logged and swallowed, and
     * rules completed before the failure stay collected for registerTags.
     */
    private void parseCss(String css, URL baseUrl) {
        if (css != null) {
            try {
                // Set before parsing so that handleImport, called during the parse, resolves
                // relative locations against this sheet's URL.
                ruleCollector.setBaseUrl(baseUrl);
                CssParser.getInstance().parse(new StringReader(css), ruleCollector, false);
            } catch (Exception ex) {
                log.error("Failed to parse CSS to identify custom tags.", ex);
            }
            log.debug("Finished parsing.");
        }
    }

    /**
     * Register all tags found in the CSS.
     */
    public final void registerTags() {
        // Registration reads everything collected so far, so a sheet parsed after this call is
        // only picked up by another call.
        ruleCollector.registerCustomTags();
        log.debug("Finished registering tags.");
    }

    public final void loadLinkedStyleSheet(String url) {
        String joinedUrl = UrlUtil.resolve(editor.getDocumentBaseURL().toString(),url);
        try {
            URL newStylesheetUrl = new URL(joinedUrl);
            // Any failure here, such as a malformed URL or a read error, is logged at debug level
            // only and the sheet is skipped.
            String css = EditorStyleSheet.readStyleSheet(newStylesheetUrl);
            // The linked sheet's own URL becomes the base, so imports nested inside it resolve
            // relative to that sheet rather than the document.
            parseCss(css, newStylesheetUrl);
        } catch (Exception ex) {
            log.debug("Failed to retrieve linked stylesheet: " + joinedUrl, ex);
        }
    }

    /**
     * Parser callback that groups selector text, buffers the declarations of the current rule set,
     * and on each applyRules merges them into rulesBySelector.
     */
    final class CustomTagRuleCollector implements CssParserCallback {

        private final EditContext editor;
        private URL baseUrl;

        /**
         * Create a list of selector strings (each String[] is a group of adjcent
         * selectors between listing commas).
         */
        private final List<String[]> selectorGroups = new ArrayList<String[]>();
        /** Store the current selector being built during parsing rules. */
        private final List<String> pendingSelectors = new ArrayList<String>();

        private String pendingProperty;
        /**
         * Property to value for the rule set being parsed; a repeated property keeps only its last
         * value.
         */
        private final Map<String, String> pendingDeclarations = new HashMap<String, String>();
        /**
         * Selector to merged declarations across every rule set and sheet parsed; a later rule for
         * the same selector and property replaces the earlier value.
         */
        private final Map<String, Map<String, String>> rulesBySelector = new HashMap<String, Map<String, String>>();

        /** Holds the import URLs we have seen so we don't loop forever */
        private Set<String> seenUrls = new HashSet<String>();

        public CustomTagRuleCollector(EditContext editor) {
            this.editor = editor;
            this.baseUrl = this.editor.getDocumentBaseURL();
        }

        public final void setBaseUrl(URL baseUrl) {
            this.baseUrl = baseUrl;
        }

        @Override
        public final void handleImport(String s) {
            // Saved because loadLinkedStyleSheet calls parseCss, which replaces baseUrl with the
            // imported sheet's URL; restoring it keeps the rest of this sheet resolving against
            // its own location.
            final URL savedBaseUrl = baseUrl;
            URL imported = ResourceUrls.toUrl(baseUrl, s);

            // When toUrl gives null, the location is joined to the base as a string instead;
            // whichever string results is the key checked in seenUrls.
            String stylesheet = (imported == null) ? UrlUtil.resolve(baseUrl.toString(), s) : imported.toExternalForm();
            // Each import string is loaded once. Example: sheet a imports b and b imports a; b is
            // added and loaded, a is added and loaded, then a's import of b is already seen, so
            // recursion stops.
            if (!seenUrls.contains(stylesheet)) {
                seenUrls.add(stylesheet);
                loadLinkedStyleSheet(stylesheet);
            }

            baseUrl = savedBaseUrl;
        }

        @Override
        public final void addSelectorText(String s) {
            // Splits only at the first comma. Example: "h1," adds "h1" and closes the group; ",h2"
            // closes the current group and starts a new one with "h2"; a lone "," just closes the
            // group. A remainder still holding a comma stays one selector, which applyRules skips.
            final int sLength = s.length();
            if (s.endsWith(",")) {
                if (sLength > 1) {
                    String ns = s.substring(0, sLength-1);
                    pendingSelectors.add(ns);
                }
                flushSelectors();
            } else if (s.indexOf(',') >= 0) {
                int commaIndex = s.indexOf(',');
                String thisSelector = s.substring(0, commaIndex);
                String nextSelector = s.substring(commaIndex+1);
                if (!thisSelector.isEmpty())
                    pendingSelectors.add(thisSelector);
                flushSelectors();
                if (!nextSelector.isEmpty())
                    pendingSelectors.add(nextSelector);
            } else if (s.length() > 0) {
                pendingSelectors.add(s);
            }
        }

        /**
         * Add the list of pendingSelectors to the list of selector groups.
         * Clear the groups to allow another list to be added.
         */
        private void flushSelectors() {
            // Each flush adds a group even if pendingSelectors is empty, so applyRules must check
            // for zero-length groups.
            String[] ss = new String[pendingSelectors.size()];
            ss = pendingSelectors.toArray(ss);
            selectorGroups.add(ss);
            pendingSelectors.clear();
        }

        @Override
        public final void finishSelectors() {
            // Selectors still pending when the rule body starts form the final group; the property
            // is reset so nothing from a previous rule carries over.
            if (!pendingSelectors.isEmpty())
                flushSelectors();
            pendingProperty = null;
        }

        @Override
        public final void setProperty(String s) {
            // The name is kept exactly as the parser passes it, with no case change, while
            // registerCustomTags looks up lower-case keys.
            pendingProperty = s;
        }

        @Override
        public final void setValue(String v) {
            // A value with no pending property is dropped; resetting afterwards means a second
            // value in a row is dropped too.
            if (pendingProperty != null) {
                pendingDeclarations.put(pendingProperty, v);
                pendingProperty = null;
            }
        }

        /**
         * Add the declarations made in this rule set to any selectors which have
         * already been declared.
         */
        @Override
        public final void applyRules() {
            for (String[] ss : selectorGroups) {
                // If there is a selector.
                if (ss.length > 0) {
                    // Only the last selector of each group is used as the key, so in a group of
                    // several pieces the final one names the tag.
                    final String lastSelector = ss[ss.length-1];
                    // Only plain element selectors are collected.
                    if (lastSelector.indexOf('.') < 0 &&
                            lastSelector.indexOf(',') < 0 &&
                            lastSelector.indexOf(':') < 0) {
                        // Selectors containing a class dot, a comma or a colon (pseudo-class) are
                        // never stored. Declarations merge with putAll, so "x{display:block}" then
                        // "x{display:inline}" leaves x as inline.
                        Map<String, String> declarations = rulesBySelector.get(lastSelector);
                        if (declarations == null) {
                            declarations = new HashMap<String, String>();
                            rulesBySelector.put(lastSelector, declarations);
                        }
                        declarations.putAll(pendingDeclarations);
                    }
                }
            }
            // Cleared after every rule set so its declarations are not applied to the selectors of
            // the next one.
            pendingDeclarations.clear();
            selectorGroups.clear();
        }

        /**
         * If any of the tags have a display property setting then register them
         * as custom view custom tags.
         */
        public final void registerCustomTags() {
            for (Map.Entry<String, Map<String, String>> tagDeclarations : rulesBySelector.entrySet()) {
                final String tag = tagDeclarations.getKey();
                final Map<String, String> declarations = tagDeclarations.getValue();
                // Check for the display property.
                if (declarations.containsKey("display")) {
                    // Any display value other than block, inline or collapsed counts as empty.
                    // Example: "none" gives block, inline and collapsed all false, so the third
                    // getTag argument is true and the final else branch registers an EMPTY tag.
                    final boolean block = "block".equals(declarations.get("display"));
                    final boolean inline = "inline".equals(declarations.get("display"));
                    final boolean collapsed = "collapsed".equals(declarations.get("display"));
                    final HTML.Tag htmlTag = CustomHtmlTag.getTag(tag, block, collapsed || (!block && !inline));
                    // Only when getTag returns a CustomHtmlTag is the tag registered, and only if
                    // the controller has no custom view for it yet, so an earlier registration is
                    // kept.
                    if (htmlTag instanceof CustomHtmlTag) {
                        // If the tag isn't already registered.
                        if (editor.getCustomTagController().getCustomViews().get(htmlTag) == null) {
                            // Set the view type of a custom tag depending on the display style.
                            CustomTagType customTagType;
                            Class viewClass;
                            // The lorvoria-icon value serves as the default for whichever of the
                            // start and end icons is not given.
                            String iconUrl = declarations.get("lorvoria-icon");
                            String startIconUrl = declarations.get("lorvoria-start-icon");
                            String endIconUrl = declarations.get("lorvoria-end-icon");
                            // If there are unspecified start or end icons then use the basic icon.
                            if (startIconUrl == null) {
                                startIconUrl = iconUrl;
                            }
                            if (endIconUrl == null) {
                                endIconUrl = iconUrl;
                            }

                            // If there is a start icon then prepend the base URL.
                            ImageIcon startIcon = null;
                            if (startIconUrl != null) {
                                // Icon paths resolve against the collector's current baseUrl,
                                // which is the URL of the last sheet parsed.
                                URL iconImage = ResourceUrls.resolveResource(baseUrl, startIconUrl);
                                // If the icon cannot be built, the error is logged and that icon
                                // stays null; registration continues without it.
                                try {
                                    startIcon = new ImageIcon(iconImage);
                                } catch (Exception ex) {
                                    log.error("Failed to create start icon.", ex);
                                }
                            }

                            // If there is a end icon then prepend the base URL.
                            ImageIcon endIcon = null;
                            if (endIconUrl != null) {
                                URL iconImage = ResourceUrls.resolveResource(baseUrl, endIconUrl);
                                try {
                                    endIcon = new ImageIcon(iconImage);
                                } catch (Exception ex) {
                                    log.error("Failed to create end icon.", ex);
                                }
                            }

                            // Labels follow the same fallback as icons: lorvoria-label fills a
                            // missing start or end label.
                            String labelText = declarations.get("lorvoria-label");
                            String startLabelText = declarations.get("lorvoria-start-label");
                            String endLabelText = declarations.get("lorvoria-end-label");
                            // If the start or end label are not specified then use the basic label.
                            if (startLabelText == null) {
                                startLabelText = labelText;
                            }
                            if (endLabelText == null) {
                                endLabelText = labelText;
                            }

                            // Block is tested first, then inline, then collapsed, matching the
                            // flags computed above; every branch also registers the tag name with
                            // CustomTagRegistry under the same kind.
                            if (block) {
                                customTagType = CustomTagType.BLOCK;
                                viewClass = BlockCustomTagView.class;
                                CustomTagRegistry.getInstance().registerBlockTag(tag);
                            } else if (inline) {
                                customTagType = CustomTagType.INLINE;
                                viewClass = ComponentView.class;
                                CustomTagRegistry.getInstance().registerInlineTag(tag);
                            } else if (collapsed) {
                                customTagType = CustomTagType.COLLAPSIBLE;
                                viewClass = CollapsibleCustomTagView.class;
                                CustomTagRegistry.getInstance().registerCollapsibleTag(tag);
                            } else {
                                customTagType = CustomTagType.EMPTY;
                                viewClass = CollapsibleCustomTagView.class;
                                CustomTagRegistry.getInstance().registerEmptyTag(tag);
                            }
                            // Add the custom view.
                            Object constructorArguments[] = new Object[] {
                                startIcon,
                                startLabelText,
                                endIcon,
                                endLabelText,
                                null,
                                htmlTag
                            };
                            log.debug("Register tag from CSS: " + tag);
                            // The argument array holds start icon, start label, end icon, end
                            // label, a null fifth entry and the tag, and is passed with viewClass
                            // to the controller.
                            editor.getCustomTagController().addCustomView(tag, customTagType, viewClass, constructorArguments);
                        }
                    }
                }
            }
        }
    }
}
