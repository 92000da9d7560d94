/*
 * Extends Swing's HTML StyleSheet so that CSS text, declarations and imported sheets reach Swing's
 * rule table through the StyleSheet.addRule method, which is opened by reflection. Named styles
 * are kept in a separate insertion-ordered map. Lookups for an element build a space-separated
 * selector from its ancestor chain and resolve it with getRule(String). addCSSAttribute normalises
 * colours, em lengths, background and list-style values before handing them to the superclass.
 * writeStyles serialises the named styles and recorded imports back into a style tag. Track-change
 * rendering queries (split points, colour, underline, strike-through) are answered from an
 * optional OperationManager.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.impl.box.BoxPainterAttributeSet;
import com.lorvoria.editlive.java2.editor.attributes.impl.delegate.DelegatingMutableAttributeSet;
import com.lorvoria.editlive.java2.editor.attributes.impl.view.ViewAttributeSet;
import com.lorvoria.editlive.java2.editor.bypass.BypassStyleSheet;
import com.lorvoria.editlive.java2.editor.css.ECSSParser;
import com.lorvoria.editlive.java2.editor.css.EColorValue;
import com.lorvoria.editlive.java2.editor.css.LorvoriaCSSAttributes;
import com.lorvoria.editlive.java2.editor.css.URLValue;
import com.lorvoria.editlive.java2.editor.operation.Operation;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.http.HttpManagerImpl;
import com.lorvoria.editlive.util.core.CSSUtils;
import com.lorvoria.editlive.util.core.Ferret;
import com.lorvoria.editlive.util.core.VersionUtils;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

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

@SuppressWarnings("unchecked")
public class LorvoriaStyleSheet extends BypassStyleSheet implements Ferret {

    /**
     * Source of the attribute sets from its ordered() method, used for parsed declarations,
     * expanded shorthands and the copies iterated during serialisation.
     */
    private final AttributeSetFactory asf = new DefaultAttributeSetFactory();

    /**
     * Shared zero-length result for getTrackChangesSplitPoints when no manager is set, so no array
     * is allocated on each call.
     */
    private static final int[] EMPTY_INT_ARRAY = new int[0];

    /**
     * Final but assigned only in the second static block, which runs after the colour table block,
     * so code in the first static block cannot log.
     */
    private static final Log log;

    private static final long serialVersionUID = 5093408858705332907L;

    /**
     * The sheets that have been imported.
     */
    private final List _imports = new ArrayList();
    /**
     * The base style that all views
     * used by this document inherit from.
     */


    StyleSheet _defaultStyles;

    /**
     * Mapping between a String (name) and a Style.  All of the Styles
     * in the document will be in this map.
     */
    private Map _styles;

    /**
     * Stores the names in the order they were added to the the Stylesheet.
     */
    private Vector _orderedStyleNames;




    /**
     * Fixed at construction and passed to EditorUtils.correctCapitalization when selectors are
     * parsed, so parsed selector case follows the output mode.
     */
    private final boolean _outputXML;
    /**
     * Maps lower-case colour names to hex strings for addCSSAttribute's colour keys; the lookup is
     * an exact, case-sensitive get, so "AliceBlue" misses and goes on to short-colour expansion
     * unchanged.
     */
    private static final Map _colorNames;
    static {

        // Filled once during class initialisation; no code in this class modifies the map
        // afterwards, only get is used.
        _colorNames = new HashMap();
        _colorNames.put("aliceblue", "#F0F8FF");
        _colorNames.put("antiquewhite", "#FAEBD7");
        _colorNames.put("aquamarine", "#7FFFD4");
        _colorNames.put("azure", "#F0FFFF");
        _colorNames.put("beige", "#F5F5DC");
        _colorNames.put("bisque", "#FFE4C4");
        _colorNames.put("blanchedalmond", "#FFEBCD");
        _colorNames.put("blueviolet", "#8A2BE2");
        _colorNames.put("brown", "#A52A2A");
        _colorNames.put("burlywood", "#DEB887");
        _colorNames.put("cadetblue", "#5F9EA0");
        _colorNames.put("chartreuse", "#7FFF00");
        _colorNames.put("chocolate", "#D2691E");
        _colorNames.put("coral", "#FF7F50");
        _colorNames.put("cyan", "#00FFFF");
        _colorNames.put("darkblue", "#00008B");
        _colorNames.put("darkcyan", "#008B8B");
        _colorNames.put("darkgoldenrod", "#B8860B");
        _colorNames.put("darkgray", "#A9A9A9");
        _colorNames.put("darkgreen", "#006400");
        _colorNames.put("darkkhaki", "#BDB76B");
        _colorNames.put("darkmagenta", "#8B008B");
        _colorNames.put("darkolivegreen", "#556B2F");
        _colorNames.put("darkorange", "#FF8C00");
        _colorNames.put("darkorchid", "#9932CC");
        _colorNames.put("darkred", "#8B0000");
        _colorNames.put("darksalmon", "#E9967A");
        _colorNames.put("darkseagreen", "#8FBC8F");
        _colorNames.put("darkslateblue", "#483D8B");
        _colorNames.put("darkslategray", "#2F4F4F");
        _colorNames.put("darkturquoise", "#00CED1");
        _colorNames.put("darkviolet", "#9400D3");
        _colorNames.put("deeppink", "#FF1493");
        _colorNames.put("deepskyblue", "#00BFFF");
        _colorNames.put("lightblue", "#ADD8E6");
        _colorNames.put("lightcoral", "#F08080");
        _colorNames.put("lightcyan", "#E0FFFF");
        _colorNames.put("lightgoldenrodyellow", "#FAFAD2");
        _colorNames.put("lightgreen", "#90EE90");
        _colorNames.put("lightgrey", "#D3D3D3");
        _colorNames.put("lightpink", "#FFB6C1");
        _colorNames.put("lightsalmon", "#FFA07A");
        _colorNames.put("lightseagreen", "#20B2AA");
        _colorNames.put("lightskyblue", "#87CEFA");
        _colorNames.put("lightslategray", "#778899");
        _colorNames.put("lightsteelblue", "#B0C4DE");
        _colorNames.put("lightyellow", "#FFFFE0");
        _colorNames.put("limegreen", "#32CD32");
        _colorNames.put("orange", "#FFA500");
        _colorNames.put("", "black");

    }

    /**
     * Null until setOperationManager is called; every track-change query checks it first and then
     * falls back to an empty array, false or null.
     */
    private OperationManager _manager;






    /**
     * A non-null defaultStyles is kept as _defaultStyles for getDefaultFontSize and
     * addTemporaryStyle, and is also linked with addStyleSheet so its rules take part in
     * resolution; null leaves both unset.
     */
    public LorvoriaStyleSheet(StyleSheet defaultStyles, boolean xmlOutput) {

        super();

        _outputXML = xmlOutput;

        if( defaultStyles != null ){
            this._defaultStyles = defaultStyles;
            addStyleSheet(defaultStyles);
        }

    }

    /**
     * Leaves _defaultStyles null, so getDefaultFontSize returns null for sheets built this way.
     */
    public LorvoriaStyleSheet(boolean xmlOutput) {

        _outputXML = xmlOutput;

    }

    /**
     * The result is whatever object the default sheet stored for font-size on its "body" rule, not
     * a number; it is null when there is no default sheet, no body rule or no font-size entry.
     */
    public Object getDefaultFontSize()  {

        Object value = null;

        if( _defaultStyles != null ){

            Style style = _defaultStyles.getRule("body");
            if( style != null ){
                value = style.getAttribute(CSS.Attribute.FONT_SIZE);
            }

        }

        return( value );

    }

    /**
     * Creates a new style and optional parent.  The name can not be null,
     * but parent can be null.  If a non-null parent is specified, its
     * set as the resolve parent of the returned Style.
     */
    public Style addStyle(String nm, Style parent) {

        // The style is built even for a null name, but only named styles are recorded, so a
        // null-named style is returned yet never found by getStyle or written out.
        Style style = new StyleContext.NamedStyle(nm, parent);
        if (nm != null) {
            // Both collections are created lazily on the first named add. Adding an existing name
            // replaces the map entry but appends the name to the vector a second time;
            // writeSelectorIfRequired filters such repeats.
            if( _styles == null ){
                this._styles = new HashMap();
                _orderedStyleNames = new Vector();
            }
            _styles.put(nm, style);
            _orderedStyleNames.add(nm);
        }
        return style;
    }
    public void removeStyle(String nm) {

        // Same lazy creation as addStyle, so a removal before any add is a no-op instead of a
        // failure.
        if( _styles == null ){
            this._styles = new HashMap();
            _orderedStyleNames = new Vector();
        }
        // Only the map entry goes; the name stays in _orderedStyleNames, so getStyleNames still
        // yields it and writeStyle then finds no style and writes nothing for it.
        _styles.remove(nm);

    }
    /**
     * Fetches a named Style.
     */
    public Style getStyle(String nm) {
        // Lazy creation lets lookups made before any addStyle return null.
        if( _styles == null ){
            this._styles = new HashMap();
            _orderedStyleNames = new Vector();
        }
        return (Style) _styles.get(nm);
    }

    /**
     * Fetches a enumeration of the all the style names.
     */
    public Enumeration getStyleNames() {
        // Yields names in insertion order, repeats included; the vector exists only after
        // addStyle, removeStyle or getStyle has run once.
        return _orderedStyleNames.elements();
    }

    /**
     * Fetches the rule that best matches the given tag and element by
     * building a selector from the element and all of its parents,
     * including their ids and classes.
     *
     * @param t the tag to use for elements that have no tag of their own
     * @param e the element to look up the rule for
     */
    public Style getRule(HTML.Tag t, Element e) {

        // The stack reverses the leaf-to-root walk so the selector reads root first. Example: an
        // anchor set stored under key A in a paragraph with class "x" inside body inside html
        // pushes A-set, p, body, html and pops to " html body p.x a", using "." as shown when not
        // under isJava4.
        Stack elementStack = new Stack();
        Object tagValue;

        /*
         * Generate the string of Style names that will match to the parent text
         * elements or this element's attributes (if this element is a leaf
         * element).
         */
        if( e.getAttributes().getAttribute(t) instanceof AttributeSet){
            // When the element's attributes hold a nested set under the tag key (a character-level
            // tag stored as an attribute), that set becomes the innermost selector part.
            tagValue = e.getAttributes().getAttribute(t);
        } else {
            tagValue = null;
        }

        if( tagValue instanceof AttributeSet ){
            elementStack.push(tagValue);
        }

        // Pushed after the tag set so the element itself and each ancestor come out of the stack
        // before it.
        for (Element stackBuilder = e; stackBuilder != null;
             stackBuilder = stackBuilder.getParentElement()) {
            elementStack.push(stackBuilder.getAttributes());
        }
        StringBuffer styleLookup = new StringBuffer();

        while( !elementStack.isEmpty() ){

            AttributeSet attr = (AttributeSet) elementStack.pop();

            // Each part is preceded by a space, so the finished selector starts with one.
            styleLookup.append(' ');

            HTML.Tag tag = ElementUtils.getTag(attr);
            // When ElementUtils.getTag yields no tag for a set, t is written in its place.
            if( tag == null){
              styleLookup.append(t);
            } else {
              styleLookup.append(tag);
            }

            if( attr.isDefined(HTML.Attribute.ID) ) {
                // Separators come from the static fields, which swap under isJava4 so the built
                // selector matches what swapClassAndIDIfJava14 produces.
                styleLookup.append(LorvoriaStyleSheet.ID_SELECTOR);
                styleLookup.append(attr.getAttribute(HTML.Attribute.ID));
            }
            if( attr.isDefined(HTML.Attribute.CLASS) ){
                styleLookup.append(LorvoriaStyleSheet.CLASS_SELECTOR);
                styleLookup.append(attr.getAttribute(HTML.Attribute.CLASS));
            }

        }

        // Resolution of the built selector string is left to Swing's getRule(String).
        return getRule(styleLookup.toString());

    }

    /**
     * Lets callers write selectors with ordinary "." and "#" and still match rules stored under
     * the swapped separators.
     */
    public Style getRuleParsedForJRE4(String selector){
      // parse the selector to fix class and ID if we're running JRE1.4
      selector = swapClassAndIDIfJava14(selector);

      // set the new locked component rules
      return getRule(selector);
    }

    /**
     * Each replacement is a single character, so indices in buf stay aligned with selector while
     * the loop runs; under isJava4 "p.note" becomes "p#note" and "div#main" becomes "div.main".
     * Otherwise the selector is returned unchanged.
     */
    private String swapClassAndIDIfJava14(String selector){

      if( VersionUtils.isJava4() ) {
      /*
       * If we're running in Java 1.4, we need to parse any '.' and '#'
       * in the selectors to change them to the correct characters.
       */
        StringBuffer buf = new StringBuffer(selector);
        for( int i = 0; i < selector.length(); i++ ){
          char c = selector.charAt(i);
          if( c == '.' ){
            replaceCharacterInBuffer(buf, i, CLASS_SELECTOR);
          } else if( c == '#' ){
            replaceCharacterInBuffer(buf, i, ID_SELECTOR);
          }
        }
        selector = buf.toString();
      }
      return selector;
    }

    private void replaceCharacterInBuffer(final StringBuffer buf, final int i, final String selector) {
      buf.replace(i, i + 1, selector);
    }

    /**
     * Assigned in the static block according to VersionUtils.isJava4(); used as the id and class
     * separators in built and converted selectors.
     */
    private static String ID_SELECTOR;
    private static String CLASS_SELECTOR;



    /**
     * Fetch a set of attributes to use in the view for
     * displaying.  This is basically a set of resolved
     * HTML attributes useful for a View implementation.
     * If one was asked for the set is guaranteed to be
     * non-null.  Since selector mappings may have a
     * variety of styles in effect for them, there is a
     * possibility for many different sets of view attributes
     * to represent a given selector.  Because of this, the
     * resulting set cannot generally be mapped back to the
     * selector that produced it.
     */
    public AttributeSet getViewAttributes(View v) {
        // Each call builds a fresh ViewAttributeSet over the view's element; nothing is cached
        // here.
        Element element = v.getElement();
        return new ViewAttributeSet(this, element);
    }

    /**
     * Adds a css rule.
     */
    public void addRule(String rule) {

        // Null rules are ignored. Using getBase() as the parse base means handleValue sees base ==
        // getBase() and leaves url values untouched; any parse failure is logged only at debug, so
        // a bad rule is dropped without notice.
        if( rule != null ){
            ECssParser ss = new ECssParser();
            try {
                ss.parse(getBase(), new StringReader(rule), false, false);
            } catch (Exception ioe) {
                if( log.isDebugEnabled() ){
                    log.debug("Exception while parsing stylesheet rule.", ioe);
                }
            }
        }

    }

    /**
     * Translates a CSS declaration to an AttributeSet that represents
     * the CSS declaration.
     */
    public AttributeSet getDeclaration(String decl) {

        // A null declaration yields an empty ordered set rather than null; a read failure inside
        // parseDeclaration(String) does yield null.
        if( decl == null ){
            return asf.ordered();
        }
        ECssParser ss = new ECssParser();
        return ss.parseDeclaration(decl);

    }

    /**
     * Loads a set of rules that have been specified in terms of CSS1 grammar.
     * If there were collisions with existing rules, the newer rules will
     * win.  The rules are added to this rule set.  The given base
     * reference is used as the location of the file being parsed.
     * Therefore, any relative URLs specified in this stylesheet will
     * be anchored by the <code>base</code> URL.
     *
     * @param in the stream to read from
     * @param ref the reference to use for the base in case there are
     *  any relative URLs to be resolved.  This value can be null.
     * @exception IOException thrown for any I/O errors.
     */
    public void loadRules(Reader in, URL ref) throws IOException {

        // Unlike addRule, I/O failures propagate. When ref is not the very object returned by
        // getBase(), handleValue rewrites url values against ref and handleImport does not record
        // @import lines for serialisation.
        ECssParser ss = new ECssParser();
        ss.parse(ref, in, false, false);

    }


    /**
     * A CSS parser that calls into the sheet.
     */
    protected class ECssParser implements ECSSParser.CSSParserCallback {

        /**
         * selectors holds the finished String[] selectors of the current rule; selectorTokens
         * holds the tokens of the selector still being collected.
         */
        Vector selectors = new Vector();
        Vector selectorTokens = new Vector();
        /**
         * Set by handleProperty and consumed (then cleared) by handleValue.
         */
        String propertyName;
        /**
         * Collects property values for the current rule; endRule empties it after passing it to
         * addRule.
         */
        MutableAttributeSet declaration = asf.ordered();
        boolean parsingDeclaration;
        /**
         * Passed as the boolean third argument of StyleSheet.addRule for every rule parsed by this
         * instance.
         */
        boolean isLink;

        /**
         * Base URL of the text being parsed; compared by identity with getBase() to decide url
         * rewriting and import recording.
         */
        URL base;

        /**
         * Each public entry point creates its own ECssParser, so this parser and its state are not
         * shared between calls.
         */
        ECSSParser parser = new ECSSParser();

        /**
         * parse the given string into a set of CSS attributes.
         *
         * @param string the string to parse
         */
        public AttributeSet parseDeclaration(String string) {
            // Read failures are logged at debug and reported as a null result.
            try {
                return parseDeclaration(new StringReader(string));
            } catch (IOException ioe) {
                log.debug("Failed to parse declaration: " + string, ioe);
            }

            return null;

        }


        /**
         * Parse the given string into a set of CSS attributes.
         *
         * @param r the Reader to parse
         */
        public AttributeSet parseDeclaration(Reader r) throws IOException {
            // Runs in declaration-only mode with the base field as it stands, which is null on the
            // fresh instance getDeclaration creates; a copy is returned because the next parse
            // empties declaration.
            parse(base, r, true, false);
            return declaration.copyAttributes();
        }

        public void parse(URL base, Reader r, boolean parseDeclaration,
                          boolean isLink) throws IOException {
            // Resets all per-parse state first so leftovers from an earlier parse on the same
            // instance cannot leak into this one; removeAttributes(declaration) empties the set.
            this.base = base;
            this.isLink = isLink;
            parsingDeclaration = parseDeclaration;
            declaration.removeAttributes(declaration);
            selectorTokens.removeAllElements();
            selectors.removeAllElements();
            propertyName = null;
            parser.parse(r, this, parseDeclaration);
        }

        //
        // CSSParserCallback methods
        //
        public void handleImport(String importString){

            // Relative import targets resolve against the base of the sheet containing the
            // @import; the sheet is fetched and parsed at once.
            URL url = CSSUtils.getImportURL(base, importString);

            if(url != null){
                importStyleSheet(url);

                // Identity comparison: only imports in text parsed with this sheet's own base
                // object are recorded for writeStyles, so nested imports from downloaded sheets
                // are applied but never written back.
                if(base == getBase()){
                    addImportedStyleSheet(importString);
                }
            }
        }


        public void handleSelector(String selector) {
            // Normalises case as lower-case with the XML flag, matching how
            // outputSelectorIfNotYetWritten later rewrites selector names.
            selector = EditorUtils.correctCapitalization(selector, false, _outputXML);

            // Each comma closes the current token list into its own selector via endSelector;
            // tokens are kept whole, spaces included. Example "h1, h2": "h1" becomes the selector
            // ["h1"] and " h2" stays pending until startRule closes it. Unclosed tokens from an
            // earlier call join the same array.
            StringBuffer part = new StringBuffer();
            for(int i = 0; i < selector.length(); i++){
                char c = selector.charAt(i);
                if( c == ',' ){
                    selectorTokens.addElement(part.toString());
                    endSelector();
                    part.setLength(0);
                } else {
                    part.append(c);
                }
            }
            if( part.length() > 0 ){
                selectorTokens.add(part.toString());
            }

        }

        public void startRule() {
            // Closes any pending selector so the declarations that follow apply to it.
            if (!selectorTokens.isEmpty())
                endSelector();
            propertyName = null;
        }

        public void handleProperty(String property) {
            // Lower-cased so the CSS.getAttribute lookup accepts any property-name case.
            propertyName = property.toLowerCase();
        }

        public void handleValue(String value) {
            // A value with no pending property is ignored, and propertyName is cleared after use,
            // so only the first value after a property is kept.
            if(propertyName != null) {

                // Imported sheets are parsed with their own URL as base, so their relative
                // url(...) values are rewritten here; rules added through addRule keep their text
                // as written.
                if( base != getBase() ){
                    // now check for a url value and update it if necessary for the current base
                    value = CSSUtils.updateURLValue(base, value);
                }

                CSS.Attribute cssKey = CSS.getAttribute(propertyName);
                // Properties that Swing's CSS class does not know fall back to the extended
                // attribute table with a false flag.
                if (cssKey == null) {
                    cssKey = LorvoriaCSSAttributes.getCSSAttribute(propertyName, Boolean.FALSE);
                }

                Object parsedValue = value;
                // These six shorthands are stored as a set of expanded longhands instead of raw
                // text; every other value is stored as its string.
                if (cssKey == CSS.Attribute.MARGIN || cssKey == CSS.Attribute.PADDING
                        || cssKey == CSS.Attribute.FONT || cssKey == CSS.Attribute.BACKGROUND
                        || cssKey == CSS.Attribute.BORDER_WIDTH || cssKey == CSS.Attribute.LIST_STYLE) {

                    // expand the shorthand here
                    parsedValue = expandShorthand(value, cssKey);

                }
                declaration.addAttribute(cssKey, parsedValue);
                propertyName = null;
            }
        }

        /**
         * The delegating set's toString returns the original text, so outputRuleValuePair writes
         * "margin: 1px 2px" back as "1px 2px" while lookups see the expanded longhands. Expansion
         * goes through the outer addCSSAttribute, which for these keys ends in Swing's own
         * addCSSAttribute.
         */
        private MutableAttributeSet expandShorthand(final String value, final CSS.Attribute cssKey) {

            MutableAttributeSet delegate = asf.ordered();
            MutableAttributeSet aset = new DelegatingMutableAttributeSet(delegate) {
                public String toString(){
                    return value;
                }
            };

            addCSSAttribute(aset, cssKey, value);

            return( aset );

        }


        public void endRule() {

            // Every selector collected for the rule receives the same declaration through the
            // reflective StyleSheet.addRule(String[], AttributeSet, boolean).
            int n = selectors.size();

            for (int i = 0; i < n; i++) {

                String[] selector =
                        (String[]) selectors.elementAt(i);

                // Empty selector arrays are skipped. A failure on one selector, including the case
                // where ADD_RULE_METHOD could not be found and is null, is logged and the
                // remaining selectors are still added.
                if (selector.length > 0) {

                    try {
                        Boolean bIsLink = Boolean.valueOf(isLink);
                        Object[] params = { selector, declaration, bIsLink };
                        ADD_RULE_METHOD.invoke(LorvoriaStyleSheet.this, params);
                    } catch (Exception e) {
                        log.error("Failed to add stylesheet rule.", e);
                    }
                }
            }
            // Cleared after all selectors have been added, ready for the next rule of the same
            // parse.
            declaration.removeAttributes(declaration);
            selectors.removeAllElements();
        }

        //
        // local methods

        public void endSelector() {
            // Snapshots the pending tokens as one selector and empties the list; called for each
            // comma and from startRule.
            String[] cmpts = new String[selectorTokens.size()];
            selectorTokens.copyInto(cmpts);
            selectors.addElement(cmpts);
            selectorTokens.removeAllElements();
        }

    }

    /**
     * The StyleSheet method used for adding a rule to a stylesheet,
     * made accessible.
     */
    final static Method ADD_RULE_METHOD;
    /**
     * Cached Class objects filled lazily by the empty-array component-type idiom, here and again
     * in addCSSAttribute and removeCachedStyles; each resolves to the same class its literal
     * would.
     */
    static Class styleSheetClass;
    static Class attributeSetClass;
    static Class cssClass;
    static Class lorvoriaStyleSheetClass;
    static Class stringArrayClass;
    static {
      // The field is null when the static block runs, so this always fills it; the result is this
      // class, used to name the logger.
      if(lorvoriaStyleSheetClass == null) {
        lorvoriaStyleSheetClass =
          new LorvoriaStyleSheet[0].getClass().getComponentType();
      }

      log = LogFactory.getLog(lorvoriaStyleSheetClass);

      Method m = null;

      // Under isJava4 the separators are swapped, so getRule(HTML.Tag, Element) writes "." before
      // ids and "#" before classes, matching the output of swapClassAndIDIfJava14.
      if (VersionUtils.isJava4()) {
        ID_SELECTOR = ".";
        CLASS_SELECTOR = "#";
      } else {
        ID_SELECTOR = "#";
        CLASS_SELECTOR = ".";
      }

      Class[] addRuleParams;

      Class stringArray =
        stringArrayClass;
      if(stringArray == null) {
        stringArray =
          stringArrayClass =
            new String[0].getClass();
      }

      Class attributeSetComponentType =
        attributeSetClass;
      if(attributeSetComponentType == null) {
        attributeSetComponentType =
          attributeSetClass =
            new AttributeSet[0].getClass().getComponentType();
      }

      // getDeclaredMethod needs the exact parameter types: String[], AttributeSet and the
      // primitive boolean, not Boolean.
      addRuleParams = new Class[]{
        stringArray,
        attributeSetComponentType,
        boolean.class,
      };

      try {
        Class styleSheetComponentType =
          styleSheetClass;
        if(styleSheetComponentType == null) {
          styleSheetComponentType =
            styleSheetClass =
            new StyleSheet[0].getClass().getComponentType();
        }

        // Looked up on StyleSheet itself, where addRule is declared, and opened with setAccessible
        // because it is not public.
        m = styleSheetComponentType.getDeclaredMethod(
            "addRule", addRuleParams
          );
        m.setAccessible(true);
      } catch (Exception ex) {
        log.fatal("Failed to retrieve StyleSheet.addRule method.",ex);
      }
      ADD_RULE_METHOD = m;
    }



    /**
     * Static and independent of any sheet state; any Throwable, Errors included, is swallowed and
     * logged at debug, leaving the null result.
     */
    public static String downloadStylesheet(URL url){

        String css = null;

        try {
            if( log.isDebugEnabled() ){
                log.debug("Downloading Stylesheet.");
            }
            css = new HttpManagerImpl().getString(url);
        } catch (Throwable e) {
            if( log.isDebugEnabled() ){
                log.debug("Failed to load stylesheet.", e);
            }
        }

        return( css );

    }



    public void importStyleSheet(URL url){

      // A failed download makes the import a no-op; parsed rules reach this sheet with isLink true
      // and the import URL as base.
      String css = downloadStylesheet(url);

        if( css != null ){
            try {
                Reader r = new StringReader(css);
                ECssParser ss = new ECssParser();
                ss.parse(url, r, false, true);
                r.close();
            } catch (Throwable e) {
                if( log.isDebugEnabled() ){
                    log.debug("Failed to load stylesheet.", e);
                }
            }
        }

    }





    /**
     * Add one CSS attribute not in the StyleConstants set.
     */
    public void addCSSAttribute(MutableAttributeSet attr, CSS.Attribute key,
            String string) {

        // value is the working copy that normalisation rewrites; string keeps the original text,
        // which the background rgb rebuild reads from.
        String value = string;

        if( key == CSS.Attribute.COLOR || key == CSS.Attribute.BACKGROUND_COLOR
                || key == CSS.Attribute.BORDER_COLOR) {

            // Named colours map to hex first; anything else has three-digit hex expanded, e.g.
            // "#A03" becomes "#AA0033".
            String convertedValue = (String)_colorNames.get(value);
            if(convertedValue != null) value = convertedValue;
            else value = convertShortColors(value);
            Color color = stringToColor(value);
            // An unparseable colour is stored under the key's name string, not the CSS.Attribute,
            // so outputRuleSet, which writes only CSS.Attribute keys, leaves it out of serialised
            // output.
            if (color == null) {
                attr.addAttribute(key.toString(), value);
                return;
            }

        }

        // Re-resolving by name yields null for attributes Swing's CSS class does not resolve, and
        // those keep the raw value further down.
        CSS.Attribute cssKey = CSS.getAttribute(key.toString());
        if (cssKey != null) {

            // "1.5em" is stored as a CSS$LengthValue with span 1.5 and the original text in
            // svalue. svalue is declared on CSS$CssValue, so that field is fetched from cls, not
            // c. Only a value whose "em" follows at least one character gets here.
            if (   (key == CSS.Attribute.WIDTH || key == CSS.Attribute.HEIGHT)
                && value.toLowerCase().indexOf("em") > 0) {

                try {

                    // Drops the last two characters, so "1.5em" and "1.5EM" both give 1.5. A value
                    // with trailing text after the unit fails to parse here, and the exception is
                    // printed before the normal handling below runs.
                    float f = Float.valueOf(value.substring(0, value.length()-2)).floatValue();

                    Class cssClassComponentType =  cssClass;
                    if(cssClassComponentType == null) {
                      cssClassComponentType =
                        cssClass =
                          new CSS[0].getClass().getComponentType();
                    }

                    // The first pass finds CssValue, which declares svalue; the second finds
                    // LengthValue, which declares span.
                    Class[] declaredClasses = cssClassComponentType.getDeclaredClasses();
                    Class cls = null;
                    for(int i = 0; i < declaredClasses.length; i++) {

                        Class c = declaredClasses[i];
                        if( c.getName().equalsIgnoreCase("javax.swing.text.html.CSS$CssValue") ){
                            cls = c;
                        }

                    }

                    if( cls != null ){

                        for(int i = 0; i < declaredClasses.length; i++) {

                            Class c = declaredClasses[i];

                            if( c.getName().equalsIgnoreCase("javax.swing.text.html.CSS$LengthValue") ){

                                // LengthValue's no-argument constructor is not public, so it is
                                // opened before use.
                                Constructor con = c.getDeclaredConstructor();
                                con.setAccessible(true);
                                Object o = con.newInstance();

                                Field span = c.getDeclaredField("span");
                                span.setAccessible(true);

                                Field svalue = cls.getDeclaredField("svalue");
                                svalue.setAccessible(true);

                                span.setFloat(o, f);
                                svalue.set(o, value);

                                attr.addAttribute(key, o);
                                // Returning here bypasses Swing's own length parsing for this
                                // value.
                                return;

                            }

                        }

                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            if (key == CSS.Attribute.BACKGROUND) {

                // Spaces inside rgb(...) are removed from the background shorthand. Example
                // "url(a.png) rgb(1, 2, 3) no-repeat" becomes "url(a.png) rgb(1,2,3) no-repeat";
                // value still equals string for this key, so their indices match.
                if( value.contains("rgb") ){
                    // strip the spaces out of the rgb(...) part
                    int rgbStart = value.indexOf("rgb");
                    int rgbEnd = value.indexOf(')', value.indexOf("rgb"));
                    value = value.substring(0, rgbStart);

                    for( int i = rgbStart; i < rgbEnd; i++ ){
                        if( string.charAt(i) != ' ' ){
                            value += String.valueOf(string.charAt(i));
                        }
                    }

                    value += string.substring(rgbEnd, string.length());

                } else if( value.contains("#") ){

                    // Only the first '#' is examined, and it is expanded only when it starts a
                    // standalone four-character token, e.g. "#FFF url(x)" becomes "#FFFFFF
                    // url(x)", while "#FFFFFF" is left alone.
                    int index = value.indexOf('#');
                    if( isShorthandColor(value, index) ){
                        String longColor = convertShortColors(value.substring(index, index+"#FFF".length()));
                        value = value.substring(0, index)+longColor+value.substring(index+"#FFF".length());
                    }

                }

            }

            if (key == CSS.Attribute.LIST_STYLE_TYPE) {

                // Stored as given, bypassing Swing's conversion for list-style-type.
                attr.addAttribute(key, value);

            } else if (key == CSS.Attribute.LIST_STYLE) {

                parseListStyle(attr, value);

            } else if (key == CSS.Attribute.LIST_STYLE_IMAGE) {

                // A real image reference is wrapped in URLValue; "none" and "inherit" (any case)
                // and null stay as plain values.
                if (value != null && value.equalsIgnoreCase("none") == false && value.equalsIgnoreCase("inherit") == false) {
                    attr.addAttribute(key, new URLValue(value));
                } else {
                    attr.addAttribute(key, value);
                }

            } else {
                // Everything else, with its normalised value, goes to Swing's own addCSSAttribute.
                super.addCSSAttribute(attr, key, value);
            }


        } else {

            // Keys that Swing's CSS class does not resolve keep the raw value under the given key.
            attr.addAttribute(key, value);

        }

    }

    private boolean isShorthandColor(final String string, final int index) {
      // True when "#" plus three characters form a whole token bounded by the string start or
      // whitespace and by the string end or whitespace; the characters are not checked as hex.
      // Example "red #abc" at index 4 is true.
      return index >= 0
                && index + "#FFF".length() <= string.length()
                && (index == 0 || Character.isWhitespace(
                string.charAt(index - 1)))
                && (index + "#FFF".length() == string.length()
                    || Character.isWhitespace(
                    string.charAt(index + "#FFF".length())));
    }

    /**
     * Convert shortened CSS colors (eg #A03) to their real values (eg #AA0033)
     */
    String convertShortColors(String string){

        // Only strings of exactly four characters starting with "#" are doubled; the characters
        // are not validated and all other strings come back unchanged.
        if( string.startsWith("#") && string.length() == 4 ){

            string =
              "#"+
                string.charAt(1)+string.charAt(1)+
                string.charAt(2)+string.charAt(2)+
                string.charAt(3)+string.charAt(3);

        }

        return( string );

    }

    public Color stringToColor(String string){
        // Expands three-digit forms before parsing; addCSSAttribute treats a null result as an
        // unparseable colour.
        return EColorValue.parseCSSValue(convertShortColors(string));
    }



    private void parseListStyle(MutableAttributeSet attr, String value) {

        // Tokens are whitespace-separated. Example "square inside" sets type square and position
        // inside; when several tokens name a type, the last wins.
        StringTokenizer st = new StringTokenizer(value);
        while( st.hasMoreTokens() ){
            String token = st.nextToken();
            // Once the type is "none", the remaining tokens are ignored.
            if( attr.containsAttribute(CSS.Attribute.LIST_STYLE_TYPE, "none") ) {
                break;
            }
            if( token.equalsIgnoreCase("outside") || token.equalsIgnoreCase("inside") ){
                attr.addAttribute(CSS.Attribute.LIST_STYLE_POSITION, token);
            } else if( token.equalsIgnoreCase("none") ){
                attr.addAttribute(CSS.Attribute.LIST_STYLE_TYPE, token);
                // "none" sets type, image and position together.
                attr.addAttribute(CSS.Attribute.LIST_STYLE_IMAGE, token);
                attr.addAttribute(CSS.Attribute.LIST_STYLE_POSITION, token);
            } else if( token.toLowerCase().startsWith("url") ){
                // Routed through addCSSAttribute so the image is wrapped in URLValue.
                addCSSAttribute(attr, CSS.Attribute.LIST_STYLE_IMAGE, token);
            } else if( token.equalsIgnoreCase("inherit") ){
                attr.addAttribute(CSS.Attribute.LIST_STYLE, token);
            } else {
                attr.addAttribute(CSS.Attribute.LIST_STYLE_TYPE, token);
            }
        }

    }


    public AttributeSet addAttribute(AttributeSet old, Object key, Object value) {

        // An alignment value equal to Integer 3, StyleConstants.ALIGN_JUSTIFIED, is replaced by
        // ALIGN_LEFT before Swing stores it; other values and other keys pass through unchanged.
        if (key == StyleConstants.Alignment) {

            // justified alignment is replaced by left alignment
            if( value != null && value.equals(Integer.valueOf(3)) ){
                value = Integer.valueOf(StyleConstants.ALIGN_LEFT);
            }

        }

        return super.addAttribute(old, key, value);

    }


    public ViewAttributeSet getStyleAttributesFor(Element elem) {
        // Same construction as getViewAttributes but from an element; getFont relies on it to
        // resolve CSS font properties.
        return new ViewAttributeSet(this, elem);
    }

    public BoxPainter getBoxPainter(AttributeSet a) {

        // The attributes are wrapped in BoxPainterAttributeSet before Swing builds its painter
        // from them.
        AttributeSet boxAttributeSet = new BoxPainterAttributeSet(a);
        return super.getBoxPainter(boxAttributeSet);

    }

    /**
     * Test used by exists to scan operation collections.
     */
    interface Predicate<T>{
        boolean matches(T type);
    }

    public void setOperationManager(final OperationManager manager){
        // Passing null turns track-change rendering off; all queries then return empty, false or
        // null.
        this._manager = manager;
    }

    /**
     * Returns the OperationManager that this stylesheet is renderring tracked changes using.
     */
    public OperationManager getOperationManager(){
        return this._manager;
    }

    /**
     * Returns a sorted list of the points between start and end where segments should be split for the tracked change attributes.
     * This is so that the segments don't span across two operation boundaries.
     *
     * @param start The start offset for the range
     * @param end The end offset for the range
     *
     * @return An int[] containing splitpoints
     */
    public int[] getTrackChangesSplitPoints(final int start, final int end) {
        if( _manager != null ){
            // The TreeSet sorts ascending and drops repeats. Only boundaries strictly inside the
            // range count: for range 10 to 20, an operation spanning 5 to 15 adds 15 and one
            // spanning 12 to 30 adds 12, giving [12, 15].
            final Set splitPoints = new TreeSet();
            Collection operations = _manager.getOperationsToRenderInRange(start, end);
            for(Iterator i = operations.iterator(); i.hasNext();){
                Operation op = (Operation)i.next();
                int startAffectedRange = op.getStartAffectedRange();
                if(start < startAffectedRange && startAffectedRange < end)
                    splitPoints.add(Integer.valueOf(startAffectedRange));
                int endAffectedRange = op.getEndAffectedRange();
                if(start < endAffectedRange && endAffectedRange < end)
                    splitPoints.add(Integer.valueOf(endAffectedRange));
            }
            return convertToIntArray(splitPoints);
        } else {
            return EMPTY_INT_ARRAY;
        }
    }

    private int[] convertToIntArray(final Collection integers) {
        // Fills the array in the collection's iteration order, which is ascending for the TreeSet
        // passed in.
        int[] splitPointArray = new int[integers.size()];
        int offset = 0;
        for(Iterator i = integers.iterator(); i.hasNext();){
            Integer point = (Integer)i.next();
            splitPointArray[offset] = point.intValue();
            offset++;
        }
        return splitPointArray;
    }

    /**
     * Returns a color for the start of the specified range
     *
     * @param startOffset The start of the range
     * @param endOffset The end of the range
     *
     * @return A Color object for this tracked change
     */
    public Color getTrackChangesColor(final int startOffset, final int endOffset){
        // The colour is taken from the first operation the manager returns for the range; the
        // result is null with no manager or no operation.
        Operation firstOperation = getFirstOperation(startOffset, endOffset);
        if( firstOperation != null ){
            return _manager.getColorForUser(firstOperation);
        } else {
            return null;
        }
    }

    public <T>boolean exists(Collection<T> elements, Predicate<T> p){
        // Stops at the first match; an empty collection gives false.
        for (T e : elements) {
            if(p.matches(e))return true;
        }
        return false;
    }

    /**
     * Determines whether an operation at some point is rendered underlined.
     *
     * @param startOffset The start of the range
     * @param endOffset The end of the range
     *
     * @return The style
     */
    public boolean isTrackChangesUnderline(final int startOffset, final int endOffset) {
        OperationManager operationManager = getOperationManager();
        // True when any operation rendered in the range asks for an underline; false with no
        // manager.
        return operationManager != null &&
          exists(
            operationManager.getOperationsToRenderInRange(startOffset, endOffset),
            new Predicate<Operation>() {
                public boolean matches(final Operation o) {
                    return o.isUnderline();
                }
            }
          );
    }

    /**
     * Determines whether an operation at some point is rendered underlined with smallish dots.
     *
     * @param startOffset The start of the range
     * @param endOffset The end of the range
     * @return true if the tracked changes are to draw a dotted line
     */
    public boolean isTrackChangesDottedUnderline(final int startOffset, final int endOffset) {
        OperationManager operationManager = getOperationManager();
        // Same scan as isTrackChangesUnderline, testing for the dotted underline instead.
        return operationManager != null &&
          exists(
            operationManager.getOperationsToRenderInRange(startOffset, endOffset),
            new Predicate<Operation>() {
                public boolean matches(final Operation o) {
                    return o.isDottedUnderlinePainted();
                }
            });
    }

    /**
     * Determine if an operation at some point is rendered with a strikethrough
     *
     * @param startOffset The start of the range
     * @param endOffset The end of the range
     *
     * @return True if the operation at the offset should be rendered with a strikethrough
     */
    public boolean isTrackChangesStrikeThrough(final int startOffset, final int endOffset) {
        if( _manager == null ){
            return false;
        } else {
            // Any operation in the range asking for strike-through decides the result.
            for(Iterator i = _manager.getOperationsToRenderInRange(startOffset, endOffset).iterator(); i.hasNext();){
                Operation operation = (Operation)i.next();
                if(operation.isStrikeThrough())return true;
            }
        }
        return false;
    }

    protected Operation getFirstOperation(final int startOffset, final int endOffset) {
        if(_manager != null){
            // "First" means first in the iteration order of the manager's collection for the
            // range.
            Collection operations = _manager.getOperationsToRenderInRange(startOffset, endOffset);
            if( !operations.isEmpty() ){
                return(Operation)operations.iterator().next();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    void addImportedStyleSheet(String url) {

        // A url(...) form is reduced to the address it contains; repeated imports are all kept and
        // each is written out by writeImportStyle.
        String extractedURLValue = CSSUtils.extractURLValue(url);

        if(extractedURLValue != null) {
            url = extractedURLValue;
        }

        _imports.add(url);

    }

    public Collection getImportedStyles() {
        // The live list is returned, so callers see imports recorded later.
        return _imports;
    }

    /**
     * Writes the styles and the imported stylesheets into the buffer.
     */
    public void writeStyles(final StringBuffer buffer, final String lineSeparator, final boolean addComment, final boolean upperCaseTags, final boolean xhtml, final String padding, final boolean shouldSerializeImports) {
        // Writes the named rule sets first, then @import lines, then the closing tag; the flag
        // carries whether a start tag has been written, so it appears at most once and the end tag
        // only when something was written.
        boolean startingWritingStyleTag = writeStyleSelectors(buffer, lineSeparator, addComment, upperCaseTags, xhtml, padding, shouldSerializeImports);
        startingWritingStyleTag = writeImportStyles(buffer, lineSeparator, addComment, startingWritingStyleTag);
        writeEndStyleTagIfRequired(buffer, lineSeparator, addComment, startingWritingStyleTag);
    }

    private boolean writeStyleSelectors(final StringBuffer buffer, final String lineSeparator, final boolean addComment, final boolean upperCaseTags, final boolean xhtml, final String padding, final boolean shouldSerializeImports) {
        boolean startedWritingStyleTag = false;
        Enumeration selectors = getStyleNames();
        // Names already written are skipped, which absorbs the repeats addStyle can leave in the
        // ordered name list.
        ArrayList selectorNamesAdded = new ArrayList();
        while(selectors.hasMoreElements()) {
            startedWritingStyleTag = writeSelectorIfRequired(buffer, lineSeparator, addComment, upperCaseTags, xhtml, padding, shouldSerializeImports, startedWritingStyleTag, selectors, selectorNamesAdded);
        }
        return startedWritingStyleTag;
    }

    private boolean writeSelectorIfRequired(final StringBuffer buffer, final String lineSeparator, final boolean addComment, final boolean upperCaseTags, final boolean xhtml, final String padding, final boolean shouldSerializeImports, boolean startedWritingStyleTag, final Enumeration selectors, final ArrayList selectorNamesAdded) {
        String selectorName = (String) selectors.nextElement();
        // The "default" style is never written, and a name is only marked as added once it
        // actually produced output.
        if(!selectorName.equals("default") && !selectorNamesAdded.contains(selectorName)) {
            if(writeStyle(selectorName, startedWritingStyleTag, buffer, lineSeparator, addComment, upperCaseTags, xhtml, padding, shouldSerializeImports)) {
                startedWritingStyleTag = true;
                selectorNamesAdded.add(selectorName);
            }
        }
        return startedWritingStyleTag;
    }

    private boolean writeImportStyles(final StringBuffer buffer, final String lineSeparator, final boolean addComment, boolean startedStyleTag) {
        Collection imports = getImportedStyles();
        Iterator importsIterator = imports.iterator();
        while(importsIterator.hasNext()) {
            // The start tag is appended before the first import only when no rule set has written
            // one.
            writeStyleStartTagIfRequired(buffer, lineSeparator, addComment, startedStyleTag);
            writeImportStyle(buffer, lineSeparator, importsIterator);
            startedStyleTag = true;
        }
        return startedStyleTag;
    }

    private void writeImportStyle(final StringBuffer buffer, final String lineSeparator, final Iterator importsIterator) {
        buffer.append("@import url(\'");
        buffer.append(importsIterator.next());
        buffer.append("\');");
        buffer.append(lineSeparator);
    }

    private void writeStyleStartTagIfRequired(final StringBuffer buffer, final String lineSeparator, final boolean addComment, final boolean startedStyleTag) {
        if(!startedStyleTag){
            EditorUtils.writeStyleStartTag(buffer, lineSeparator, addComment);
        }
    }

    private void writeEndStyleTagIfRequired(final StringBuffer buffer, final String lineSeparator, final boolean addComment, final boolean startingWritingStyleTag) {
        if(startingWritingStyleTag){
            EditorUtils.writeStyleEndTag(buffer, lineSeparator, addComment);
        }
    }

    protected boolean writeStyle(final String selectorName, final boolean outputStyle, final StringBuffer buf, final String lineSeparator, final boolean addComment, final boolean upperCaseTags, final boolean xhtml, final String padding, final boolean shouldSerializeImports) {
        boolean styleWritten = false;
        // A name whose style has been removed produces no output here.
        Style selector = getStyle(selectorName);
        if( selector != null ){
            styleWritten = outputRuleSet(selectorName, buf, lineSeparator, padding, styleWritten, selector, upperCaseTags, xhtml, shouldSerializeImports);
        }
        // Inserting at index 0 assumes the buffer holds nothing before the style output. With a
        // comment the buffer becomes: style start tag, separator, "<!--", separator, then the
        // rules, because each insert lands in front of the previous one.
        prependWithSyleStartTagIfRequired(outputStyle, buf, styleWritten, addComment, lineSeparator);
        return styleWritten;
    }

    private boolean outputRuleSet(final String selectorName, final StringBuffer buf, final String lineSeparator, final String padding, boolean styleWritten, final AttributeSet selector, final boolean upperCase, final boolean xhtml, final boolean shouldSerializeImports) {
        // Copied into an ordered set so iteration follows that set rather than the style's own
        // order.
        MutableAttributeSet ordered = convert(selector);
        Enumeration ruleNames = ordered.getAttributeNames();
        boolean selectorNameWritten = false;
        while(ruleNames.hasMoreElements()) {
            final Object rule = ruleNames.nextElement();
            // Only CSS.Attribute keys are written; string keys such as unparsed colours and
            // Swing's internal keys are skipped.
            if(rule instanceof CSS.Attribute) {
                selectorNameWritten = outputSelectorIfNotYetWritten(selectorName, buf, lineSeparator, selectorNameWritten, upperCase, xhtml);
                outputRuleValuePair(buf, padding, ordered, rule);
                styleWritten = true;
            }
            // When serialising imports, the resolve parent's properties are written as a separate
            // block under the same selector name.
            recurseOnResolveAttributesIfShouldSerialize(selectorName, buf, lineSeparator, padding, styleWritten, ordered, rule, upperCase, xhtml, shouldSerializeImports);
        }
        outputCloseOfRuleSetIfRequired(buf, lineSeparator, styleWritten);
        return styleWritten;
    }

    private MutableAttributeSet convert(final AttributeSet selector) {
        MutableAttributeSet ordered = asf.ordered();
        ordered.addAttributes(selector);
        return ordered;
    }

    private void outputCloseOfRuleSetIfRequired(final StringBuffer buf, final String lineSeparator, final boolean styleWritten) {
        if(styleWritten) {
            buf.append(lineSeparator);
            buf.append('}');
            buf.append(lineSeparator);
        }
    }

    void recurseOnResolveAttributesIfShouldSerialize(final String selectorName, final StringBuffer buf, final String lineSeparator, final String padding, final boolean styleWritten, final AttributeSet selector, final Object rule, final boolean upperCase, final boolean xhtml, final boolean shouldSerializeImports) {
        // StyleConstants.ResolveAttribute holds the style's resolving parent set, which is walked
        // recursively.
        if( shouldSerializeImports && rule == StyleConstants.ResolveAttribute ){
            outputRuleSet(selectorName, buf, lineSeparator, padding, styleWritten, (AttributeSet)selector.getAttribute(rule), upperCase, xhtml, shouldSerializeImports);
        }
    }

    private void outputRuleValuePair(final StringBuffer buf, final String padding, final AttributeSet selector, final Object rule) {
        // For expanded shorthands toString yields the original text, so the shorthand is written
        // back as it was parsed.
        String value = selector.getAttribute(rule).toString();
        EditorUtils.writeOutPropertyValuePair(buf, rule, value, padding);
    }

    private boolean outputSelectorIfNotYetWritten(final String selectorName, final StringBuffer buf, final String lineSeparator, boolean selectorNameWritten, final boolean upperCase, boolean xhtml) {
        if(!selectorNameWritten) {
            // Case is corrected for the requested output, upper case or XHTML.
            String modifiedSelectorName = EditorUtils.correctCapitalization(selectorName, upperCase, xhtml);
            buf.append(modifiedSelectorName);
            buf.append(" {");
            buf.append(lineSeparator);
            selectorNameWritten = true;
        }
        return selectorNameWritten;
    }

    private void prependWithSyleStartTagIfRequired(final boolean outputStyle, final StringBuffer buf, final boolean styleWritten, final boolean addComment, final String lineSeparator) {
        if( styleWasWrittenAndOutputStyleAndStartStyleTagIsRequired(outputStyle, styleWritten) ) {
            prependWithCommentIfRequired(buf, addComment, lineSeparator);
            prependLineSeparator(buf, lineSeparator);
            prependWithStartStyleTag(buf);
        }
    }

    private boolean styleWasWrittenAndOutputStyleAndStartStyleTagIsRequired(final boolean outputStyle, final boolean styleWritten) {
        // True only when this style wrote output and no start tag has been written yet.
        return styleWritten && !outputStyle;
    }

    private void prependWithStartStyleTag(final StringBuffer buf) {
        buf.insert(0,"<style type=\"text/css\">");
    }

    private void prependWithCommentIfRequired(final StringBuffer buf, final boolean addComment, final String lineSeparator) {
        if( addComment ){
            prependComment(buf, lineSeparator);
        }
    }

    private void prependComment(final StringBuffer buf, final String lineSeparator) {
        prependLineSeparator(buf, lineSeparator);
        buf.insert(0,"<!--");
    }

    private void prependLineSeparator(final StringBuffer buf, final String lineSeparator) {
        buf.insert(0,lineSeparator);
    }

	public void removeCachedStyles(final String selector){
		try {
            // Converted with the same separator swap used for stored rules, so it matches the
            // cache keys.
            String fixedSelector = swapClassAndIDIfJava14(selector);

            Class styleSheetComponentType =
			  styleSheetClass;
		    if(styleSheetComponentType == null) {
			  styleSheetComponentType = styleSheetClass =
			    new StyleSheet[0].getClass().getComponentType();
		    }

			// resolvedStyles is StyleSheet's private cache of resolved selector strings; it is
			// reached by reflection and opened first.
			Field f = styleSheetComponentType.getDeclaredField("resolvedStyles");
			f.setAccessible(true);
			Hashtable resolvedStyles = (Hashtable)f.get(this);
			Enumeration elements = resolvedStyles.keys();

			while(elements.hasMoreElements()) {
				String style = (String)elements.nextElement();
				// Every cached key ending with the selector is dropped, e.g. "p.note" removes both
				// "p.note" and " html body p.note". Any reflective failure is printed and leaves
				// the cache unchanged.
				if(style.endsWith(fixedSelector))
					resolvedStyles.remove(style);
			}
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}

	/**
	 * Requires _defaultStyles to be set and to be an LorvoriaStyleSheet. Both caches are cleared
	 * because a rule added to the linked default sheet changes what this sheet resolves.
	 */
	public void addTemporaryStyle(final String selector, final String rules) {
	    // The rule text is built as selector{rules}, e.g. ("p", "color:red") gives "p{color:red}",
	    // and is added to the default sheet, not to this one.
	    _defaultStyles.addRule(selector + '{' + rules + '}');
	    ((LorvoriaStyleSheet)_defaultStyles).removeCachedStyles(selector);
	    removeCachedStyles(selector);
	}

	public Font getFont(AttributeSet a) {
	    // An element passed as attributes is replaced by its resolved view attributes so CSS font
	    // properties are taken into account.
	    if(a instanceof Element)
	        a = getStyleAttributesFor((Element)a);
	    return super.getFont(a);
    }
}
