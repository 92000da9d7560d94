/*
 * Extends a Swing HTML style sheet that wraps a delegate sheet and keeps its own registry of named
 * styles plus attribute sets keyed by selector text. CSS text from rules, declarations, readers
 * and downloaded sheets is parsed by CssStyleSheetHandler. Values pass through addCSSAttribute,
 * which rewrites colours, em widths and heights, backgrounds and list styles before storing them.
 * An optional OperationManager, set after construction, answers questions about the operations
 * rendered in a character range: split points, user colour, underline and strike-through. The
 * styles, styleNames and attributeSets collections are created together on the first addStyle,
 * removeStyle or getStyle call.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.collections.immutable.Pair;
import com.lorvoria.editlive.cssstyle.CssAttributeConverter;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.http.CachingHttpManager;
import com.lorvoria.editlive.java2.editor.contentmodel.PropertyKeys;
import com.lorvoria.editlive.java2.editor.attr.CssAttributes;
import com.lorvoria.editlive.java2.editor.attributes.filter.AttributeCopier;
import com.lorvoria.editlive.java2.editor.html.element.ElementAttributeStores;
import com.lorvoria.editlive.java2.editor.html.props.ElementAttributes;
import com.lorvoria.editlive.java2.editor.html.style.box.BoxPainterAttributes;
import com.lorvoria.editlive.java2.editor.html.style.sets.AttributeSetImpl;
import com.lorvoria.editlive.java2.editor.html.style.ViewAttributeSet;
import com.lorvoria.editlive.java2.editor.css.ColorAttributes;
import com.lorvoria.editlive.java2.editor.css.CssImageValue;
import com.lorvoria.editlive.java2.editor.css.CssStyleSheetHandler;
import com.lorvoria.editlive.java2.editor.sheet.BaseStyleSheet;
import com.lorvoria.editlive.java2.editor.operation.Operation;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.editor.operation.OperationPredicates;
import com.lorvoria.editlive.util.core.ResourceUrls;
import com.lorvoria.functional.function.Callback;
import com.lorvoria.functional.function.Function;
import com.lorvoria.strings.Strings;
import com.lorvoria.iteration.Enumerations;
import com.lorvoria.lists.RectangleListUtils;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

/**
 * A style sheet that keeps its own named styles and reports how operations in a range are rendered.
 */
public class OperationStyleSheet extends BaseStyleSheet {

    private static final Log log = LogFactory.getLog(OperationStyleSheet.class);

    private static final int[] EMPTY_INT_ARRAY = new int[]{};
    /**
     * Matches a leading em length such as "1.5em": the first alternative needs trailing whitespace
     * and fails, so the second takes "1.5" as group 1, which addCSSAttribute turns into 1.5f.
     */
    private static final Pattern EM_PATTERN = Pattern.compile("^\\s*(\\S+\\s+|\\S*\\d)[eE][mM]\\b");

    /**
     * Maps each registered name to the NamedStyle that addStyle built for it; a later addStyle
     * with the same name replaces the entry.
     */
    private Map<String,Style> styles;
    /**
     * Names in the order they were added; adding a name twice lists it twice, which is why
     * removeStyle removes every occurrence.
     */
    private ArrayList<String> styleNames;

    public final boolean overwrite;

    /**
     * Rule strings from addResourceRule, handed read-only to CssStyleWriter by writeStyles.
     */
    private final List<String> extraRules = new ArrayList<String>();

    /**
     * Field initializers such as extraRules and importedUrls run before this body; the delegate is
     * both kept for addSelectorRule and linked through addStyleSheet.
     */
    private OperationStyleSheet(final StyleSheet delegate, final boolean overwrite, final double scale) {
        this.overwrite = overwrite;
        this.scale = scale;
        styleSheet = delegate;
        addStyleSheet(delegate);
    }

    public static OperationStyleSheet create(StyleSheet delegate, final boolean overwrite, final double scale) {
        return new OperationStyleSheet(delegate, overwrite, scale);
    }

    /**
     * Passes a scale of 0, which getScale then reports.
     */
    public static OperationStyleSheet create(boolean overwrite) {
        return create(new StyleSheet(), overwrite, 0);
    }

    public Style addStyle(final String s, final Style style) {
        // A null name gives a style that is never registered, so getStyle and getStyleNames will
        // not see it.
        if (s == null) {
            return new StyleContext.NamedStyle(null, style);
        }
        final StyleContext.NamedStyle namedStyle = new StyleContext.NamedStyle(s, style);
        ensureInitialized();
        styles.put(s, namedStyle);
        styleNames.add(s);
        return namedStyle;
    }

    public void removeStyle(final String s) {
        ensureInitialized();
        styles.remove(s);
        // Removes all copies, since addStyle can list a name more than once.
        styleNames.removeAll(Collections.singleton(s));
        // Drops the selector-keyed attribute set with the same key too, so writeStyles outside
        // design mode no longer writes it.
        attributeSets.remove(s);
    }

    public Style getStyle(final String s) {
        ensureInitialized();
        final Style namedStyle = styles.get(s);
        // Unknown names yield null rather than a default style.
        if (namedStyle == null) {
            return null;
        }
        return namedStyle;
    }

    /**
     * Lazily creates the three collections at once, so any method that uses one may rely on the
     * others existing after this call.
     */
    private void ensureInitialized() {
        if (styles == null) {
            styles = new HashMap<String, Style>();
            styleNames = new ArrayList<String>();
            attributeSets = new LinkedHashMap<String, MutableAttributeSet>();
        }
    }

    public Enumeration<String> getStyleNames() {
        return Collections.enumeration(styleNames);
    }

    /**
     * Builds a space-separated descendant selector and resolves it through the string form of
     * getRule. The stack is filled leaf-first (tag-matching resolved sets, then the element and
     * each ancestor), so popping writes the root first. For each set it appends its tag (or the
     * given tag when the set has none), then "#id" and ".class". For elements html, body and a p
     * with class "note" this gives " html body p.note".
     */
    public Style getRule(HTML.Tag tag, Element e) {
        final Element currentElement = e;
        final HTML.Tag currentTag = tag;
        final Stack<AttributeSet> att = new Stack<AttributeSet>();
        for (Pair<?, ?> pair : CssAttributes.resolveAttributes(currentElement.getAttributes())) {
            if (pair.first() == currentTag) {
                if (pair.second() instanceof AttributeSet) {
                    att.push((AttributeSet) pair.second());
                }
            }
        }
        // This loop moves e up to null, which is why the element was copied into currentElement
        // first.
        for (; e != null; e = e.getParentElement()) {
            att.push(e.getAttributes());
        }
        StringBuilder buff = new StringBuilder();
        while (!att.isEmpty()) {
            AttributeSet as = att.pop();
            buff.append(' ');
            HTML.Tag t = ElementUtils.getTag(as);
            buff.append(t == null ? tag : t);
            if (as.isDefined(HTML.Attribute.ID)) {
                buff.append('#');
                buff.append(as.getAttribute(HTML.Attribute.ID));
            }
            if (as.isDefined(HTML.Attribute.CLASS)) {
                buff.append('.');
                buff.append(as.getAttribute(HTML.Attribute.CLASS));
            }
        }
        return getRule(buff.toString());
    }

    public AttributeSet getViewAttributes(View v) {
        return ViewAttributeSet.create(this, v.getElement());
    }

    /**
     * Parse failures are logged at debug level and the rule is dropped; the caller gets no error.
     */
    public void addRule(String rule) {
        if (rule != null) {
            CssStyleSheetHandler handler = new CssStyleSheetHandler(this);
            try {
                handler.parse(getBase(), new StringReader(rule), false, false);
            } catch (Exception e) {
                log.debug("Exception while parsing stylesheet rule.", e);
            }
        }
    }

    /**
     * A null declaration gives an empty attribute set instead of an exception.
     */
    public AttributeSet getDeclaration(String decl) {
        if (decl == null) {
            return new AttributeSetImpl();
        }
        CssStyleSheetHandler handler = new CssStyleSheetHandler(this);
        return handler.parseDeclaration(decl);

    }

    /**
     * Unlike addRule, exceptions thrown by the handler are not caught here.
     */
    public void loadRules(Reader r, URL url) throws IOException {
        CssStyleSheetHandler handler = new CssStyleSheetHandler(this);
        handler.parse(url, r, false, false);
    }

    public static String downloadStylesheet(URL url) {
        // The interned URL string is the lock, so equal URLs share one monitor and downloads of
        // the same URL run one at a time across threads. Any Throwable, including errors, is
        // logged and turns into a null return.
        final String urlString = url.toExternalForm().intern();
        synchronized (urlString) {
            String stylesheet = null;
            try {
                log.debug("Downloading Stylesheet.");
                stylesheet = new CachingHttpManager().getString(url);
            } catch (Throwable e) {
                log.debug("Failed to load stylesheet.", e);
            }
            return stylesheet;
        }
    }


    /**
     * Runs a download for its side effects only; the returned text is discarded.
     */
    public static final Callback<URL> downloader = new Callback<URL>() {
        public void perform(final URL url) {
            downloadStylesheet(url);
        }
    };

    private final double scale;

    private StyleSheet styleSheet;

    private OperationManager operationManager;
    /**
     * Used by writeStyles in design mode to look up entries from the named-style registry.
     */
    private final Function<String, MutableAttributeSet> styleResolver = new Function<String, MutableAttributeSet>() {
        public MutableAttributeSet apply(final String s) {
            return getStyle(s);
        }
    };
    /**
     * Used by writeStyles outside design mode to look up the selector-keyed sets filled by
     * addStyleSheetRule.
     */
    private final Function<String, MutableAttributeSet> attributeSetResolver = new Function<String, MutableAttributeSet>() {
        public MutableAttributeSet apply(final String s) {
            return attributeSets.get(s);
        }
    };

    /**
     * Keys are selector strings joined by single spaces; LinkedHashMap keeps insertion order,
     * which writeStyles follows when iterating keySet.
     */
    Map<String, MutableAttributeSet> attributeSets;
    /**
     * URLs already parsed by importStyleSheet, so each is imported at most once per sheet.
     */
    private Set<URL> importedUrls = new HashSet<URL>();

    private static Method addRuleMethod = null;

    static {
        try {
            Class[] parameterTypes = {String[].class, AttributeSet.class, boolean.class};
            // StyleSheet's addRule(String[], AttributeSet, boolean) is not public, so it is
            // fetched once by reflection and made accessible. If the lookup fails the field stays
            // null, and the later invoke in addStyleSheetRule throws, which is caught and logged
            // there.
            addRuleMethod = StyleSheet.class.getDeclaredMethod("addRule", parameterTypes);
            addRuleMethod.setAccessible(true);
        } catch (Exception e) {
            log.fatal("Failed to retrieve StyleSheet.addRule method.", e);
        }
    }

    public void importStyleSheet(URL url) {
        // A URL is marked imported only once its download returned text; a failed download is
        // retried on the next call, while a failed parse is not.
        if (!importedUrls.contains(url)) {
            final String stylesheet = downloadStylesheet(url);
            if (stylesheet != null) {
                try {
                    importedUrls.add(url);
                    Reader r = new StringReader(stylesheet);
                    CssStyleSheetHandler handler = new CssStyleSheetHandler(this);
                    handler.parse(url, r, false, true);
                    r.close();
                } catch (Throwable e) {
                    log.debug("Failed to load stylesheet.", e);
                }
            }
        }
    }

    public void addCSSAttribute(MutableAttributeSet attr, CSS.Attribute key, String value) {
        String val = value;

        // Colours are resolved by name first, then normalised; a value that still gives no Color
        // is dropped without adding anything.
        if (key == CSS.Attribute.COLOR ||
                key == CSS.Attribute.BACKGROUND_COLOR ||
                key == CSS.Attribute.BORDER_COLOR) {

            String colorName = ColorNameResolver.resolve(value);
            if (colorName == null) {
                colorName = ColorAttributes.normalize(value);
            }

            val = colorName;
            if (stringToColor(val) == null) {
                return;
            }
        }

        // Only keys that CSS.getAttribute does not recognise by name reach this branch.
        if (CSS.getAttribute(key.toString()) == null) {
            // Attributes unknown to CSS are stored as they are.
            attr.addAttribute(key, val);
            return;
        }

        if (key == CSS.Attribute.WIDTH || key == CSS.Attribute.HEIGHT) {
            Matcher emMatcher = EM_PATTERN.matcher(val);
            // If group 1 is not a number, Float.valueOf throws, the exception is logged, and the
            // value falls through to the generic handling below.
            if (emMatcher.find()) {
                try {
                    attr.addAttribute(key, EmLengthValue.create(Float.valueOf(emMatcher.group(1)), val));
                    return;
                } catch (Exception e) {
                    log.debug("Unable to parse EM CSS style", e);
                }
            }
        }

         else if (key == CSS.Attribute.BACKGROUND) {
            // Strip the spaces inside rgb(...) and expand a short hex colour.
            int startIndex = val.indexOf("rgb");
            // Spaces are removed only between "rgb" and the first ')' after it, so "rgb(1, 2, 3)
            // no-repeat" becomes "rgb(1,2,3) no-repeat".
            if (startIndex >= 0) {
                int endIndex = val.indexOf(')', startIndex);
                StringBuilder builder = new StringBuilder(val.substring(0, startIndex));
                for (int i = startIndex; i < endIndex; i++) {
                    char c = val.charAt(i);
                    if (c != ' ') {
                        builder.append(c);
                    }
                }
                builder.append(val.substring(endIndex, val.length()));
                val = builder.toString();
            } else {
                int cIndex = val.indexOf('#');
                if (cIndex >= 0) {
                    // The four characters starting at '#' are replaced by their normalised form;
                    // the rest of the shorthand is kept as it was.
                    if (ColorAttributes.isShortHexAt(val, cIndex)) {
                        String hexString = val.substring(cIndex, cIndex + 4);

                        String translatedFrom3 = ColorAttributes.normalize(hexString);

                        val = val.substring(0, cIndex) + translatedFrom3 + val.substring(cIndex + 4);
                    }
                }
            }
        }

        if (key == CSS.Attribute.LIST_STYLE_TYPE) {
            attr.addAttribute(key, val);
        } else if (key == CSS.Attribute.LIST_STYLE) {
            applyListStyle(attr, val);
        } else if (key == CSS.Attribute.LIST_STYLE_IMAGE) {
            // Keywords and null are stored as plain values; anything else is wrapped as an image
            // value.
            if (val == null || "none".equalsIgnoreCase(val) || "inherit".equalsIgnoreCase(val)) {
                attr.addAttribute(key, val);
            } else {
                attr.addAttribute(key, new CssImageValue(val));
            }

        } else if (val != null) {
            // Null values of other keys are ignored instead of being passed on.
            super.addCSSAttribute(attr, key, val);
        }
    }

    public Color stringToColor(String str) {
        return ColorAttributes.toColor(str);
    }

    /**
     * Splits the shorthand on whitespace and assigns each token by keyword. Once list-style-type
     * holds "none", later tokens are skipped, so "none square" leaves type, image and position all
     * "none". "square inside" sets type "square" and position "inside"; a token starting with
     * "url" is sent back through addCSSAttribute as an image.
     */
    private void applyListStyle(MutableAttributeSet attr, String val) {
        StringTokenizer st = new StringTokenizer(val);
        while (st.hasMoreTokens()) {
            String key = st.nextToken();
            if (!attr.containsAttribute(CSS.Attribute.LIST_STYLE_TYPE, "none")) {
                if ("outside".equalsIgnoreCase(key) || "inside".equalsIgnoreCase(key)) {
                    attr.addAttribute(CSS.Attribute.LIST_STYLE_POSITION, key);
                } else if ("none".equalsIgnoreCase(key)) {
                    attr.addAttribute(CSS.Attribute.LIST_STYLE_TYPE, key);
                    attr.addAttribute(CSS.Attribute.LIST_STYLE_IMAGE, key);
                    attr.addAttribute(CSS.Attribute.LIST_STYLE_POSITION, key);
                } else if (key.toLowerCase().startsWith("url")) {
                    addCSSAttribute(attr, CSS.Attribute.LIST_STYLE_IMAGE, key);
                } else if ("inherit".equalsIgnoreCase(key)) {
                    attr.addAttribute(CSS.Attribute.LIST_STYLE, key);
                } else {
                    attr.addAttribute(CSS.Attribute.LIST_STYLE_TYPE, key);
                }
            }
        }
    }

    /**
     * Justified alignment is rewritten before the superclass stores it, so no set built here keeps
     * ALIGN_JUSTIFIED.
     */
    public AttributeSet addAttribute(AttributeSet old, Object key, Object value) {
        // Justified alignment is stored as left alignment.
        if (key == StyleConstants.Alignment && value != null) {
            if (value.equals(StyleConstants.ALIGN_JUSTIFIED)) {
                value = StyleConstants.ALIGN_LEFT;
            }
        }

        return super.addAttribute(old, key, value);
    }

    public final ViewAttributeSet getCachedViewAttributes(Element element) {
        // The view attribute set is cached as a property on the element's attribute store; the
        // first call creates and stores it, and later calls return that same instance while the
        // property stays set.
        final ElementAttributes atts = ElementAttributeStores.forAttributes(element.getAttributes());
        Object vas = atts.getProperty(PropertyKeys.VIEW_ATTRIBUTES);
        if (vas == null) {
            vas = ViewAttributeSet.create(this, element);
            atts.putProperty(PropertyKeys.VIEW_ATTRIBUTES, (ViewAttributeSet) vas);
            return (ViewAttributeSet) vas;
        } else {
            return (ViewAttributeSet) vas;
        }
    }

    public StyleSheet.BoxPainter getBoxPainter(final AttributeSet attributeSet) {
        // The superclass builds the painter from the BoxPainterAttributes wrapper, not from the
        // given set directly.
        final AttributeSet scaleSet = new BoxPainterAttributes(attributeSet);
        return super.getBoxPainter(scaleSet);
    }

    public final double getScale() {
        return scale;
    }

    public final void setOperationManager(final OperationManager operationManager) {
        this.operationManager = operationManager;
    }

    /**
     * Collects the start and end of each operation's affected range that falls strictly inside
     * (start, end); the TreeSet sorts and removes duplicates. For start 10, end 20 and operations
     * spanning 5..15 and 12..25, points 15 and 12 survive while 5 and 25 fail the range check,
     * giving [12, 15]. A point equal to 10 or 20 is also dropped.
     */
    public final int[] getAffectedRangeBounds(final int start, final int end) {
        if (operationManager != null) {
            final Set<Integer> r = new TreeSet<Integer>();
            final Collection<Operation> partialOperations = operationManager.getOperationsToRenderInRange(start, end);
            for (final Operation next : partialOperations) {
                addPointIfInRange(start, end, r, next.getStartAffectedRange());
                addPointIfInRange(start, end, r, next.getEndAffectedRange());
            }
            return toIntArray(r);
        } else {
            // With no manager set, a shared zero-length array is returned.
            return EMPTY_INT_ARRAY;
        }

    }

    private static int[] toIntArray(Collection<Integer> integerCollection) {
        final int i[] = new int[integerCollection.size()];
        int counter = 0;
        for (final Iterator<Integer> iterator = integerCollection.iterator(); iterator.hasNext(); ) {
            final Integer integer = iterator.next();
            i[counter] = integer;
            counter++;
        }
        return i;
    }

    private static void addPointIfInRange(final int start, final int end, final Set<Integer> r, final int point) {
        if (start < point && point < end) {
            r.add(point);
        }
    }

    public final Color getUserColor(final int start, final int end) {
        Operation operation = null;
        if (operationManager != null) {
            final Collection<Operation> partialOperations = operationManager.getOperationsToRenderInRange(start, end);
            if (!partialOperations.isEmpty()) {
                // Only the first operation in the manager's iteration order decides the colour.
                operation = partialOperations.iterator().next();
            }
        }

        // Null when no manager is set or no operation is rendered in the range.
        return operation == null ? null : operationManager.getColorForUser(operation);
    }

    public final boolean hasUnderlineInRange(final int start, final int end) {
        // The manager is read once into a local, so the null check and the call use the same
        // reference.
        final OperationManager m = operationManager;
        return m != null && RectangleListUtils.exists(m.getOperationsToRenderInRange(start, end), new Function<Operation, Boolean>() {
            public Boolean apply(final Operation operation) {
                return operation.isUnderline();
            }
        });
    }

    public final boolean hasFirstPredicateMatch(final int start, final int end) {
        final OperationManager m = operationManager;
        return m != null && RectangleListUtils.exists(m.getOperationsToRenderInRange(start, end), OperationPredicates.FIRST_PREDICATE);
    }

    public final boolean hasSecondPredicateMatch(final int start, final int end) {
        final OperationManager m = operationManager;
        return m != null && RectangleListUtils.exists(m.getOperationsToRenderInRange(start, end), OperationPredicates.SECOND_PREDICATE);
    }

    public final boolean hasStrikeThroughInRange(final int start, final int end) {
        boolean result = false;
        if (operationManager != null) {
            final Collection<Operation> partialOperations = operationManager.getOperationsToRenderInRange(start, end);
            // Stops at the first operation that is struck through; false with no manager or no
            // operations.
            for (final Operation next : partialOperations) {
                if (next.isStrikeThrough()) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public final void addResourceRule(final String s) {
        final String resolved = ResourceUrls.resolve(s);
        // Falls back to the raw string when ResourceUrls.resolve returns null.
        extraRules.add((resolved == null) ? s : resolved);
    }

    public final void writeStyles(final StringBuffer sb, final String uri, final boolean isXHTML, final boolean pretty,
                                  final String indent, boolean designMode) {
        final List<String> rs = Collections.unmodifiableList(extraRules);
        // Design mode writes the named styles in the order of styleNames; otherwise it writes the
        // selector-keyed attribute sets in their insertion order.
        CssStyleWriter.writeStyles(sb, uri, isXHTML, pretty, indent, designMode,
                designMode ? styleResolver : attributeSetResolver, rs,
                designMode ? Enumerations.toList(getStyleNames()) : attributeSets.keySet());
    }

    // Clears StyleSheet's private cache of resolved styles for selectors ending in the given name.
    private void removeCachedStyles(String name) {
        try{
            // Reads StyleSheet's private resolvedStyles table by reflection and removes every
            // cached key that ends with the given text; any reflection failure is logged and
            // leaves the cache as it was.
            Field f = StyleSheet.class.getDeclaredField("resolvedStyles");
            f.setAccessible(true);
            Hashtable<?, ?> t = (Hashtable<?, ?>) f.get(this);
            Enumeration i=t.keys();
            while (i.hasMoreElements()) {
                String k = (String) i.nextElement();
                if (k.endsWith(name)) {
                    t.remove(k);
                }

            }
        }catch (Exception e)
        {
            log.debug("Unable to remove cached styles", e);
        }
    }

    /**
     * Both this sheet and the delegate keep their own cache of resolved styles. This sheet's cache
     * is cleared after the rule is added, and so is the delegate's when it is itself an
     * OperationStyleSheet.
     */
    public final void addSelectorRule(final String selector, final String ruleText) {
        // For selector "p.note" and text "color:red" the rule becomes "p.note{color:red}".
        String rule = selector + '{' + ruleText + '}';
        styleSheet.addRule(rule);
        if (styleSheet instanceof OperationStyleSheet) {
            ((OperationStyleSheet) styleSheet).removeCachedStyles(selector);
        }
        removeCachedStyles(selector);
    }

    public Font getFont(AttributeSet a) {
        // Elements are resolved through their cached view attributes, so CSS rules take part in
        // the font lookup.
        if (a instanceof Element) {
            return super.getFont(getCachedViewAttributes((Element) a));
        } else {
            return super.getFont(a);
        }
    }

    public final void addStyleSheetRule(final String[] selectors, final Boolean persistent, final MutableAttributeSet mas) {
        // The converted set goes to the superclass rule, while a copy of the unconverted input is
        // kept below.
        final AttributeSet nas = CssAttributeConverter.convertAttributeSet(this, mas);
        final Object[] parameters = {selectors, nas, persistent};
        try {
            addRuleMethod.invoke(this, parameters);
        } catch (Exception e) {
            log.error("Failed to add stylesheet rule.", e);
        }
        // Non-persistent rules are also recorded under the selectors joined by spaces, e.g.
        // {"div", "p"} as "div p". A second rule for the same selector merges into the existing
        // set, with new values replacing old ones for the same keys.
        if (!persistent) {
            final String selectorString = Strings.join(" ", Arrays.asList(selectors));
            MutableAttributeSet mas2;
            if ((mas2 = attributeSets.get(selectorString)) == null) {
                attributeSets.put(selectorString, AttributeCopier.copy(mas));
            } else {
                mas2.addAttributes(mas);
            }
        }
    }
}
