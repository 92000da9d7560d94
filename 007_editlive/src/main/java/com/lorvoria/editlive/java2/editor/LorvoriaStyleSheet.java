package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.java2.editor.css.CssBorderAttributes;
import com.lorvoria.editlive.java2.editor.css.CssParser;
import com.lorvoria.editlive.java2.editor.css.CssParser.CssParserListener;
import com.lorvoria.editlive.java2.http.HttpLoader;

import java.awt.Font;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.StyleSheet;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

/**
 * Enhanced stylesheet:
 * <ul>
 * <li>Justified alignment is treated as left alignment.
 * <li>Properties unknown to CSS are copied into the attribute set instead of being passed to the superclass.
 * <li>Named colors are converted to hexadecimal values.
 * <li>Point sizes can be scaled up by 25% when deriving fonts.
 * <li>Imported style sheets are cached by URL.
 * </ul>
 */
public class LorvoriaStyleSheet extends StyleSheet {

    private static final Log log = LogFactory.getLog(LorvoriaStyleSheet.class.getName());
    /**
     * Shared by every instance and keyed by URL string. A null value records a failed download so
     * it is not tried again.
     */
    private static HashMap importCache = new HashMap();

    /**
     * Constructor, creates style sheet containing parent style
     * @param parent Stylesheet to base style on.
     */
    public LorvoriaStyleSheet(StyleSheet parent) {
        if (parent != null) {
            addStyleSheet(parent);
        }
    }

    /**
     * Constructor for an empty style sheet.
     */
    public LorvoriaStyleSheet() {
        super();
    }

    // Inserts a space after each comma of the rule before parsing it.
    /** {@inheritDoc} */
    public void addRule(String tempRule) {
        // Puts a space after every comma: "h1,h2" becomes "h1, h2", and ",," becomes ", , ". An
        // empty rule stays empty.
        StringBuffer rule = new StringBuffer();
        int commaClause = 0;
        for (int marker = 0; marker < tempRule.length(); marker++) {
            commaClause = tempRule.indexOf(",",marker);
            if (commaClause < 0) {
                // No more commas.
                rule.append(tempRule.substring(marker));
                break;
            } else {
                rule.append(tempRule.substring(marker, commaClause+1));
                rule.append(" ");
                // Setting marker to the comma lets the loop increment resume just after it.
                marker = commaClause;
            }
        }
        tempRule = rule.toString();

        if (tempRule != null) {
            RuleParser rp = new RuleParser();
            StringReader r = new StringReader(tempRule);
            try {
                // Parsed against getBase() as a full style sheet, not as important rules.
                rp.parseStyleSheet(getBase(), r, false, false);
            } catch (IOException ioe) {
                log.debug("IOException while parsing stylesheet rule.", ioe);
            }
        }
    }


    /**
     * {@inheritDoc}
     * Overridden to return an empty AttributeSet when the declaration is null.
     */
    public AttributeSet getDeclaration(String decl) {
        if (decl == null) {
            // A null declaration gets the shared empty set. A parse failure inside
            // parseDeclaration returns null instead.
            return SimpleAttributeSet.EMPTY;
        } else {
            RuleParser rp = new RuleParser();
            return rp.parseDeclaration(decl);
        }
    }

    /**
     * This loads rules to the sheet. The Reader is used to gleam
     * the rules from, and base indicates the root of the resource
     * for relative location. On completion of loading, any rules
     * contained will have been added.
     * @param in Reader to use for rules.
     * @param base Root of resource.
     * @exception IOException If there is a problem with input stream.
     */
    public void loadRules(Reader in, URL base) throws IOException {
        RuleParser rp = new RuleParser();
        rp.parseStyleSheet(base, in, false, false);
    }


    /**
     * {@inheritDoc}
     * Adds the rules with importance.
     */
    public void importStyleSheet(URL url) {

        String styleSheet = null;

        // A cached null means an earlier failure, so nothing is downloaded or parsed.
        if (importCache.containsKey(url.toString())) {
            Object ss = importCache.get(url.toString());
            if (ss != null) {
                styleSheet = ss.toString();
            }
        } else {
            try {
                log.debug("Style sheet not cached, attempting to download.");
                HttpLoader hl = new HttpLoader(null, url);
                hl.load();
                // The bytes are decoded with the platform default charset.
                styleSheet = new String(hl.getBytes());
                importCache.put(url.toString(), styleSheet);
            } catch (Throwable h) {
                log.debug("Failed to load stylesheet.");
                importCache.put(url.toString(), null);
                //styleSheet remains null
            }
        }

        // The downloaded text only decides whether parsing happens. The rules themselves are read
        // again from url.openStream() and added as important.
        if (styleSheet != null) {
            try {
                InputStream in = url.openStream();
                try {
                    Reader r = new BufferedReader(new InputStreamReader(in));
                    RuleParser rp = new RuleParser();
                    rp.parseStyleSheet(url, r, false, true);
                    r.close();
                } finally {
                    in.close();
                }
            } catch (Throwable t) {
                log.debug("Failed to load stylesheet.", t);
            }
        }
    }

    /**
     * {@inheritDoc}
     * Derives the font size itself.
     */
    public Font getFont(AttributeSet a) {
        Font font = super.getFont(a);
        // Replaces the superclass size with getFontSize(a, true); a 12pt set, for example, yields
        // a 15.0 font.
        return font.deriveFont(getFontSize (a, true));
    }

    /**
     * Checks property font-size exists.
     * @param a Attribute set to test for property.
     * @return True iff set contains CSS property for font-size.
     */
    public boolean hasFontSize(AttributeSet a) {
        return a.getAttribute(CSS.getAttribute ("font-size"))  != null;
    }

    /**
     * Computes the font size of an attribute set.
     * @param a Attribute set to find font size for.
     * @param px True to scale point sizes by 25%, else point sizes are mapped to the next larger size index.
     * @return Font size.
     */
    public float getFontSize (AttributeSet a, boolean px) {
        Object sizeAnyType = a.getAttribute(CSS.getAttribute ("font-size"));
        // A missing font-size counts as 12pt. With px true that gives 15.0; otherwise 12 maps to
        // index 2, bumped to 3, which gives 14.0.
        if (sizeAnyType == null) {
            sizeAnyType = "12pt";
        }
        String sizeString = sizeAnyType.toString().toString().trim().toLowerCase();
        float size = 14;
        if (sizeString.endsWith ("pt")) {
            // A non-numeric part before "pt", "px" or "%" throws NumberFormatException out of this
            // method.
            float sz = Float.parseFloat(sizeString.substring(0, sizeString.length() - 2));
            if (px) {
                size = sz * 1.25f; // Increase point size by 25%.
            } else {
                // Maps to the next larger index: 11pt becomes 2, then 3, giving 14.0. 48pt becomes
                // 7, then 8, which is clamped back to 48.0.
                int pt = toSizeIndex (sz);
                pt++;
                size = getPointSize(pt);
            }
        } else if (sizeString.endsWith ("px")) {
            // Pixel values are truncated to whole numbers: "13.7px" gives 13.0.
            size = (int) Float.parseFloat(sizeString.substring(0, sizeString.length() - 2));
        } else if (sizeString.endsWith ("%")) {
            float sz = Float.parseFloat(sizeString.substring(0, sizeString.length() - 1));
            // Percentages scale index 3 (14.0): "150%" gives 21.0.
            size = getPointSize ("+0") * (sz / 100.0f);
        } else if (sizeString.equalsIgnoreCase ("xx-small")) {
            size = getPointSize(1);
        } else if (sizeString.equalsIgnoreCase ("x-small")) {
            size = getPointSize(2);
        } else if (sizeString.equalsIgnoreCase ("small")) {
            size = getPointSize(3);
        } else if (sizeString.equalsIgnoreCase ("medium")) {
            size = getPointSize(4);
        } else if (sizeString.equalsIgnoreCase ("large")) {
            size = getPointSize(5);
        } else if (sizeString.equalsIgnoreCase ("x-large")) {
            size = getPointSize(6);
        } else if (sizeString.equalsIgnoreCase ("xx-large")) {
            size = getPointSize(7);
        } else if (sizeString.equalsIgnoreCase ("larger")) {
            size = getPointSize ("+1");
        } else if (sizeString.equalsIgnoreCase ("smaller")) {
            size = getPointSize ("-1");
        } else {
            // Anything else goes to the string overload, which logs and falls back to 14.0 when it
            // is not a number.
            size = getPointSize (sizeString);
        }
        return size;
    }

    /**
     * Correctly converts n and +/-n to an int size.
     * @param size String representation of font size.
     * @return float point size of font.
     */
    public float getPointSize(String size) {
        // Signed values are offsets from index 3: "+2" gives index 5 (24.0) and "-1" gives index 2
        // (12.0). Unsigned numbers are used as the index directly.
        int base = 3;
        try {
            if (size.startsWith("+")) {
                return getPointSize (base+Integer.parseInt (size.substring (1)));
            }
            if (size.startsWith("-")) {
                return getPointSize (base - Integer.parseInt (size.substring (1)));
            }
            return getPointSize (Integer.parseInt (size));
        } catch (NumberFormatException nfe) {
        }
        log.error ("Couldn't parse size: " + size);
        return getPointSize(3);
    }

    /**
     * Returns the point size to render for the given index.
     * @param index The range for index is 1-7 inclusive.
     * @return Point size for given index.
     */
    public float getPointSize(int index) {
        // Out-of-range indexes are clamped to 1 or 7, so the default branch is not reached.
        if (index < 1) {
            index = 1;
        } else if (index > 7) {
            index = 7;
        }

        switch (index) {
            case  1: return 10.0f;
            case  2: return 12.0f;
            case  3: return 14.0f;
            case  4: return 18.0f;
            case  5: return 24.0f;
            case  6: return 36.0f;
            case  7: return 48.0f;
            default: return 14.0f;
        }
    }

    /**
     * Converts a point size to a size index.
     * @param pt Point size.
     * @return Index of point size.
     */
    public int toSizeIndex(float pt) {
        // Upper bounds are inclusive: 13pt gives 3 and 14pt gives 3, while anything above 36 gives
        // 7.
        if (pt <= 10.0f) return 1;
        if (pt <= 12.0f) return 2;
        if (pt <= 14.0f) return 3;
        if (pt <= 18.0f) return 4;
        if (pt <= 24.0f) return 5;
        if (pt <= 36.0f) return 6;
        return 7;
    }


    /**
     * Adds style. This is the same as the JD superclass call but converts
     * colors when it encounters them.
     * @param attr Attribute set to add to.
     * @param key CSS attribute key.
     * @param value Attribute value.
     */
    public void addCSSAttribute(MutableAttributeSet attr, CSS.Attribute key, String value) {
        // Only color, background-color and border-color values are converted. Matching ignores
        // case, unlisted names pass through unchanged, and an empty value becomes "black".
        if ((key == CSS.Attribute.COLOR) || (key == CSS.Attribute.BACKGROUND_COLOR) || (key == CSS.Attribute.BORDER_COLOR)) {

            if (value.equalsIgnoreCase("aliceblue")) {
                value = "#F0F8FF";
            } else if (value.equalsIgnoreCase("antiquewhite")) {
                value = "#FAEBD7";
            } else if (value.equalsIgnoreCase("aquamarine")) {
                value = "#7FFFD4";
            } else if (value.equalsIgnoreCase("azure")) {
                value = "#F0FFFF";
            } else if (value.equalsIgnoreCase("beige")) {
                value = "#F5F5DC";
            } else if (value.equalsIgnoreCase("bisque")) {
                value = "#FFE4C4";
            } else if (value.equalsIgnoreCase("blanchedalmond")) {
                value = "#FFEBCD";
            } else if (value.equalsIgnoreCase("blueviolet")) {
                value = "#8A2BE2";
            } else if (value.equalsIgnoreCase("brown")) {
                value = "#A52A2A";
            } else if (value.equalsIgnoreCase("burlywood")) {
                value = "#DEB887";
            } else if (value.equalsIgnoreCase("cadetblue")) {
                value = "#5F9EA0";
            } else if (value.equalsIgnoreCase("chartreuse")) {
                value = "#7FFF00";
            } else if (value.equalsIgnoreCase("chocolate")) {
                value = "#D2691E";
            } else if (value.equalsIgnoreCase("coral")) {
                value = "#FF7F50";
            } else if (value.equalsIgnoreCase("darkblue")) {
                value = "#00008B";
            } else if (value.equalsIgnoreCase("darkcyan")) {
                value = "#008B8B";
            } else if (value.equalsIgnoreCase("darkgoldenrod")) {
                value = "#B8860B";
            } else if (value.equalsIgnoreCase("darkgray")) {
                value = "#A9A9A9";
            } else if (value.equalsIgnoreCase("darkgreen")) {
                value = "#006400";
            } else if (value.equalsIgnoreCase("darkkhaki")) {
                value = "#BDB76B";
            } else if (value.equalsIgnoreCase("darkmagenta")) {
                value = "#8B008B";
            } else if (value.equalsIgnoreCase("darkolivegreen")) {
                value = "#556B2F";
            } else if (value.equalsIgnoreCase("darkorange")) {
                value = "#FF8C00";
            } else if (value.equalsIgnoreCase("darkorchid")) {
                value = "#9932CC";
            } else if (value.equalsIgnoreCase("darkred")) {
                value = "#8B0000";
            } else if (value.equalsIgnoreCase("darksalmon")) {
                value = "#E9967A";
            } else if (value.equalsIgnoreCase("darkseagreen")) {
                value = "#8FBC8F";
            } else if (value.equalsIgnoreCase("darkslateblue")) {
                value = "#483D8B";
            } else if (value.equalsIgnoreCase("darkslategray")) {
                value = "#2F4F4F";
            } else if (value.equalsIgnoreCase("darkturquoise")) {
                value = "#00CED1";
            } else if (value.equalsIgnoreCase("darkviolet")) {
                value = "#9400D3";
            } else if (value.equalsIgnoreCase("deeppink")) {
                value = "#FF1493";
            } else if (value.equalsIgnoreCase("deepskyblue")) {
                value = "#00BFFF";
            } else if (value.equalsIgnoreCase("lightblue")) {
                value = "#ADD8E6";
            } else if (value.equalsIgnoreCase("lightcoral")) {
                value = "#F08080";
            } else if (value.equalsIgnoreCase("lightcyan")) {
                value = "#E0FFFF";
            } else if (value.equalsIgnoreCase("lightgoldenrodyellow")) {
                value = "#FAFAD2";
            } else if (value.equalsIgnoreCase("lightgreen")) {
                value = "#90EE90";
            } else if (value.equalsIgnoreCase("lightgrey")) {
                value = "#D3D3D3";
            } else if (value.equalsIgnoreCase("lightpink")) {
                value = "#FFB6C1";
            } else if (value.equalsIgnoreCase("lightsalmon")) {
                value = "#FFA07A";
            } else if (value.equalsIgnoreCase("lightseagreen")) {
                value = "#20B2AA";
            } else if (value.equalsIgnoreCase("lightskyblue")) {
                value = "#87CEFA";
            } else if (value.equalsIgnoreCase("lightslategray")) {
                value = "#778899";
            } else if (value.equalsIgnoreCase("lightsteelblue")) {
                value = "#B9C4DE";
            } else if (value.equalsIgnoreCase("lightyellow")) {
                value = "#FFFFE0";
            } else if (value.equalsIgnoreCase("limegreen")) {
                value = "#32CD32";
            } else if (value.equalsIgnoreCase("")) {
                value = "black";
            }
        }

        // Keys whose name CSS does not recognise skip the superclass conversion and are stored
        // with the raw string value.
        if (CSS.getAttribute(key.toString()) != null) { // Only call super if the attribute is known to CSS, else copy it.
            super.addCSSAttribute (attr, key, value);
        } else {
            attr.addAttribute(key, value);
        }
    }


    /**
     * Adds an attribute to the given set, and returns
     * the new representative set. Justified alignment is
     * replaced with left alignment.
     * @param old The old attribute set.
     * @param key The non-null attribute key.
     * @param value The attribute value.
     * @return The updated attribute set.
     */
    public AttributeSet addAttribute(AttributeSet old, Object key, Object value) {
        if (key == StyleConstants.Alignment) {
            // Only a justified Alignment value is replaced; every other key and value is passed
            // through as given.
            if (value != null && value.equals(new Integer(StyleConstants.ALIGN_JUSTIFIED))) {
                value = new Integer(StyleConstants.ALIGN_LEFT);
            }
        }
        return super.addAttribute (old, key, value);
    }

    /**
     * Remove the border attributes from the supplied attribute set
     * before painting.
     * @param auth Attribute set to paint.
     * @return Box painter for the attribute set without borders.
     */
    public StyleSheet.BoxPainter getBoxPainter (AttributeSet auth) {
        // Works on a copy so the caller's set is untouched. Border, border-color and border-style
        // are removed before the superclass builds the painter.
        auth = new SimpleAttributeSet (auth);
        ((SimpleAttributeSet) auth).removeAttribute(CSS.Attribute.BORDER);
        ((SimpleAttributeSet) auth).removeAttribute(CSS.Attribute.BORDER_COLOR);
        ((SimpleAttributeSet) auth).removeAttribute(CSS.Attribute.BORDER_STYLE);
        return super.getBoxPainter (auth);
    }


    /**
     * This method pieces the given string with an URL to
     * get an URL object corresponding to the string. The reason this
     * is done here is so that the relatives links specified in the
     * style sheet file (.css file) be resolved with reference to
     * the location of that file.
     */
    public static URL resolveUrl(URL base, String urls) {
        // "url(a.css)" is stripped to "a.css" only when both the prefix and the closing
        // parenthesis are present.
        if (urls == null) {
            return null;
        }
        if (urls.startsWith("url(")) {
            if (urls.endsWith(")")) {
                urls = urls.substring(4, urls.length() - 1);
            }
        }
        try {
            // The string is tried as an absolute URL first, then relative to base. The result is
            // null when the input is null or neither form parses.
            URL u = new URL(urls);
            if (u != null) {
                return u;
            }
        } catch (MalformedURLException m) {
        }
        if (base != null) {
            try {
                return new URL(base, urls);
            } catch (MalformedURLException m) {
            }
        }
        return null;
    }


    /**
     * Loads a class by name, rethrowing a failure as NoClassDefFoundError.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException initerr) {
            // The checked exception becomes an Error, so callers need no handler.
            throw new NoClassDefFoundError(initerr.getMessage());
        }
    }

    /**
     * These are resolved on first use by flushRules and kept for later calls.
     */
    static Class stringArrayClass;
    static Class attributeSetClass;
    static Class styleSheetClass;

    /**
     * Receives CssParser callbacks and collects selectors and declarations. All of this state is
     * reset at the start of each parseStyleSheet call.
     */
    protected class RuleParser implements CssParserListener {

        /**
         * Storage for style declarations before a rule is found.
         */
        MutableAttributeSet declarations;

        /**
         * Collects selectors to be associated with a rule. Generally there is only
         * one selector.
         */
        Vector selectors;

        /**
         * name of a property being parsed during a rule
         */
        String propertyName;

        /**
         * The base of the document being parsed, used for resolving relative url's.
         */
        URL baseUrl;

        /**
         * Last rule's selector groups.
         */
        Vector selectorGroups;

        /**
         * True if the rules are added with importance.
         */
        boolean important;

        /**
         * The reused parser for parsing.
         */
        CssParser parser;

        /**
         * True if only a declaration is being parsed.
         */
        boolean lenient;

        RuleParser() {
            parser = new CssParser();
            selectorGroups = new Vector();
            selectors = new Vector();
            declarations = new SimpleAttributeSet();
        }

        /**
         * Main parsing routine.
         * @param s Rule to parse.
         * @return Attribute set of parsed rules.
         */
        public AttributeSet parseDeclaration(String s) {
            try {
                return parseAttributes(new StringReader(s));
            } catch (IOException ioe) {
                return null;
            }
        }

        public AttributeSet parseAttributes(Reader r) throws IOException {
            parseStyleSheet(baseUrl, r, true, false);
            // Returns a copy because declarations is cleared again by the next parse or flush.
            return declarations.copyAttributes();
        }


        /**
         * Parse the given stylesheet, adding each rule encountered to the
         * StyleSheet. Any import statements are resolved relative to <code>ref</code>
         * @param ref Base URL for resolving relative links.
         * @param r Reader to parse from.
         * @param declaration True if only a declaration is parsed.
         * @param isImportant Indicates whether styles are applied as base style or not.
         * @exception java.io.IOException If reading fails.
         */
        public void parseStyleSheet(URL ref, Reader r, boolean declaration, boolean isImportant) throws IOException {
            baseUrl = ref;
            important = isImportant;
            lenient = declaration;
            // Clears everything left from an earlier parse so a reused parser starts empty.
            declarations.removeAttributes(declarations);
            selectors.removeAllElements();
            selectorGroups.removeAllElements();
            propertyName = null;
            parser.parse(r, this, declaration);
        }

        // ---- CssParser.CssParserListener methods --------

        public void importRule(String imp) {
            URL url = resolveUrl(baseUrl, imp);
            if (url != null) {
                importStyleSheet(url);
            }
        }

        public void addSelector(String selector) {
            // Selectors are lower-cased. A trailing comma closes a group: "h1," adds "h1" and
            // saves, while a lone "," saves only the selectors already collected.
            selector = selector.toLowerCase();
            int length = selector.length();
            if (selector.endsWith(",")) {
                if (length > 1) {
                    // The rule contains additional selectors.
                    selector = selector.substring(0, length - 1);
                    selectors.addElement(selector);
                }
                // Even if this selector is empty, the selector group is saved.
                saveSelectorGroup();
            } else if (length > 0) {
                // Empty selectors are ignored.
                selectors.addElement(selector);
            }
        }

        public void endRule() {
            // With no pending selectors, the saved groups are left as they are.
            if (selectors.size() > 0) {
                saveSelectorGroup();
            }
            propertyName = null;
        }

        public void setPropertyName(String property) {
            propertyName = property;
        }

        public void addValue(String value) {
            // A value with no preceding property name is dropped. The name is cleared after each
            // value, so only the first value for a name is used.
            if (propertyName == null) {
                return;
            }
            CSS.Attribute key = CSS.getAttribute(propertyName);

            if (key != null) {
                // list-style-image values other than "none" are resolved against baseUrl; a value
                // that cannot be resolved is kept as written.
                if (key == CSS.Attribute.LIST_STYLE_IMAGE && value != null && !(value.equals("none"))) {
                    // Resolve list-style-image values against the base URL.
                    URL url = resolveUrl(baseUrl, value);
                    if (url != null) {
                        value = url.toString();
                    }
                }
                addCSSAttribute(declarations, key, value);
            } else {
                // Properties unknown to CSS get an attribute created for their name.
                addCSSAttribute(declarations, CssBorderAttributes.createCssAttribute(propertyName), value);
            }

            propertyName = null;
        }


        public void flushRules() {
            // flush the sets of selectors found for the rule(s).
            int n = selectorGroups.size();
            for (int i = 0; i < n; i++) {
                String[] selectors = (String[]) selectorGroups.elementAt(i);
                if (selectors.length > 0) {
                    try {
                        // StyleSheet's addRule(String[], AttributeSet, boolean) overload is not
                        // public, so it is looked up and invoked reflectively. A failure is logged
                        // for its group and the remaining groups are still tried.
                        Class[] classes = new Class[]{stringArrayClass == null ? (stringArrayClass = classForName("[Ljava.lang.String;")) : stringArrayClass, attributeSetClass == null ? (attributeSetClass = classForName("javax.swing.text.AttributeSet")) : attributeSetClass, boolean.class};
                        Method m = (styleSheetClass == null ? (styleSheetClass = classForName("javax.swing.text.html.StyleSheet")) : styleSheetClass).getDeclaredMethod("addRule", classes);
                        m.setAccessible(true);
                        Boolean isImp = (important ? Boolean.TRUE : Boolean.FALSE);
                        Object[] args = {selectors, declarations, isImp};
                        m.invoke(LorvoriaStyleSheet.this, args);
                    } catch (Exception e) {
                        log.error("Failed to add stylesheet rule.", e);
                    }
                }
            }

            // Cleared only after every group has received the same declarations, so the next rule
            // starts empty.
            declarations.removeAttributes(declarations);
            selectorGroups.removeAllElements();
        }

        /**
         * Saves off a selector group. The selectors will be stored in the
         * selectorGroup array, and selectors will then be reset to an
         * empty array.
         */
        private void saveSelectorGroup() {
            // Copied into an array so the selectors Vector can be reused for the next group.
            String[] selector = new String[selectors.size()];
            selectors.copyInto(selector);
            selectorGroups.addElement(selector);
            selectors.removeAllElements();
        }
    }
}
