package com.lorvoria.editlive.java2.editor.attributes.impl.view;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.LorvoriaStyleSheet;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.impl.view.fontsize.FontSizeParser;
import com.lorvoria.editlive.java2.editor.css.EColorValue;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Attributes belonging to a particular element, combining its own HTML
 * attributes with the matching style sheet rules, and converting values
 * (font sizes, lengths, colours, alignment) so as to be easy to view.
 */
public class ViewAttributeSet extends MuxingAttributeSet
{
    private final LorvoriaStyleSheet _lorvoriaStyleSheet;
    Element _elem;
    private final AttributeSetFactory asf = new DefaultAttributeSetFactory();

    /**
     * AttributeSet to use to answer questions about definitions of old
     * style style constants.
     */
    private MutableAttributeSet _temp;

    /**
     * Cached attribute set of the parent element.
     */
    private ViewAttributeSet _resolveParent;

    /**
     * Keys whose values are reparsed as lengths during getAttribute() calls.
     */
    private static final List LENGTH_VALUE_KEYS = Arrays.asList(new CSS.Attribute[] {
        CSS.Attribute.WIDTH,
        CSS.Attribute.HEIGHT
    });

    /**
     * Keys where the value needs to be converted to a CSS Value instance;
     * a String value that cannot be converted yields null.
     */
    private static final List CSS_VALUE_KEYS = Arrays.asList(new CSS.Attribute[] {
        CSS.Attribute.MARGIN_LEFT,
        CSS.Attribute.MARGIN_RIGHT,
        CSS.Attribute.MARGIN_TOP,
        CSS.Attribute.MARGIN_BOTTOM,
        CSS.Attribute.PADDING_LEFT,
        CSS.Attribute.PADDING_RIGHT,
        CSS.Attribute.PADDING_TOP,
        CSS.Attribute.PADDING_BOTTOM,
        CSS.Attribute.FONT_WEIGHT,
        CSS.Attribute.COLOR,
        CSS.Attribute.BACKGROUND_COLOR
    });

    /** This is where the actual parsing happens. */
    final FontSizeParser fontSizeParser;
    private static final long serialVersionUID = -2808458117049188069L;


    public ViewAttributeSet(LorvoriaStyleSheet lorvoriaStyleSheet, Element elem)
    {
        _lorvoriaStyleSheet = lorvoriaStyleSheet;
        fontSizeParser = new FontSizeParser(this, lorvoriaStyleSheet);
        // With a null element no attribute sets are muxed and getResolveParent always returns
        // null.
        if (elem == null) return;
            _elem = elem;

            List cascadingStyles = new LinkedList();

            // First add this element's own HTML attributes as styles.

            AttributeSet elementAttributes = elem.getAttributes();
            MutableAttributeSet htmlAttr = (MutableAttributeSet) _lorvoriaStyleSheet.translateHTMLToCSS(elementAttributes);
            // This must run before htmlAttr is added to the list, because it edits htmlAttr in
            // place. It returns the per-side padding values it removed, or null when there is no
            // CELLPADDING.
            MutableAttributeSet cellPaddingAttrs = fixCellPaddingAttributesAndGetOldValues(elementAttributes, htmlAttr);

            // Only A tags carrying an HREF get the link rules and the default link styles.
            AttributeSet aTagAttributes = (AttributeSet) elementAttributes.getAttribute(HTML.Tag.A);
            if (aTagAttributes != null)
            {
                if (aTagAttributes.isDefined(HTML.Attribute.HREF))
                {
                    // The a:link rule, the plain A rule and then the default blue underline are
                    // added in that order.
                    addLinkPseudoClass(cascadingStyles, aTagAttributes);
                    addStylesForTag(HTML.Tag.A, elem, cascadingStyles);
                    addDefaultAlinkStyles(cascadingStyles);
                }
            }

            // An empty set is skipped; its shorthand parts are added ahead of the set itself.
            if (htmlAttr.getAttributeCount() != 0)
            {
                expandShorthandStyles(cascadingStyles, htmlAttr);
                cascadingStyles.add(htmlAttr);
            }

            // Cell padding attributes are cached separately:
            // with a CLASS attribute, the styles for the tag go before them;
            // without one, the cell padding attributes go first.

            // Now add the styles for this element.
            // (Should belong at the back of the mux)

            if (elem.isLeaf()) {
                // Character tags on a leaf element, such as B, appear as HTML.Tag keys among its
                // attributes, so each gets its own rule.
                Enumeration keys = elementAttributes.getAttributeNames();
                while (keys.hasMoreElements()) {
                    Object key = keys.nextElement();
                    if (key instanceof HTML.Tag) {
                        addStylesForTag((HTML.Tag) key,elem, cascadingStyles);
                    }
                }
            }

            // Then add the styles for e.g. <th>

            if(elementAttributes.isDefined(HTML.Attribute.CLASS))
            {
                // With a CLASS attribute the tag rule comes before the cell padding values;
                // without one the padding values come first.
                addStylesForTag(ElementUtils.getTag(elementAttributes), elem, cascadingStyles);
                reAddCellPadding(elem, cascadingStyles, cellPaddingAttrs);
            }
            else
            {
                reAddCellPadding(elem, cascadingStyles, cellPaddingAttrs);
                addStylesForTag(ElementUtils.getTag(elementAttributes), elem, cascadingStyles);
            }

            setAttributes(cascadingStyles);
    }

    private void addDefaultAlinkStyles(List cascadingStyles) {
        MutableAttributeSet aStyles = asf.ordered();
        _lorvoriaStyleSheet.addCSSAttribute(aStyles, CSS.Attribute.COLOR, "blue");
        _lorvoriaStyleSheet.addCSSAttribute(aStyles, CSS.Attribute.TEXT_DECORATION, "underline");
        cascadingStyles.add(aStyles);
    }

    /**
     * Returns null when the element has no CELLPADDING attribute.
     */
    private MutableAttributeSet fixCellPaddingAttributesAndGetOldValues(AttributeSet elementAttributes, MutableAttributeSet htmlAttr)
    {
        Object cellPadding = elementAttributes.getAttribute(HTML.Attribute.CELLPADDING);
        MutableAttributeSet cellPaddingAttrs = null;
        if (cellPadding != null)
        {
            // PADDING itself is replaced but not kept in the returned set.
            replaceAttributeWithElementValue(elementAttributes, htmlAttr, CSS.Attribute.PADDING);

            cellPaddingAttrs = asf.ordered();
            replaceAttributeWithElementValueAndAddOldValueToAttributeSet(elementAttributes, htmlAttr, CSS.Attribute.PADDING_TOP, cellPaddingAttrs);
            replaceAttributeWithElementValueAndAddOldValueToAttributeSet(elementAttributes, htmlAttr, CSS.Attribute.PADDING_RIGHT, cellPaddingAttrs);
            replaceAttributeWithElementValueAndAddOldValueToAttributeSet(elementAttributes, htmlAttr, CSS.Attribute.PADDING_BOTTOM, cellPaddingAttrs);
            replaceAttributeWithElementValueAndAddOldValueToAttributeSet(elementAttributes, htmlAttr, CSS.Attribute.PADDING_LEFT, cellPaddingAttrs);
        }
        return cellPaddingAttrs;
    }

    private void replaceAttributeWithElementValueAndAddOldValueToAttributeSet(AttributeSet elementAttributes, MutableAttributeSet htmlAttr, CSS.Attribute attribute, MutableAttributeSet cellPaddingAttrs)
    {
        Object value = replaceAttributeWithElementValue(elementAttributes, htmlAttr, attribute);
        // Sides that had no HTML-derived value are left out.
        addAttributeIfNotNull(cellPaddingAttrs, attribute, value);
    }

    private void reAddCellPadding(Element elem, List muxList, AttributeSet cellPaddingAttrs)
    {
        if(cellPaddingAttrs != null)
        {
            // Only table cells get the saved per-side padding back.
            if (ElementUtils.isATableCell(elem))
            {
                muxList.add(cellPaddingAttrs);
            }
        }
    }

    private void addAttributeIfNotNull(MutableAttributeSet attributeSet, CSS.Attribute attribute, Object value)
    {
        if (value != null)
        {
            attributeSet.addAttribute(attribute, value);
        }
    }

    /**
     * Drops the HTML-derived value and puts back only a value the element defines itself;
     * isDefined does not look through resolve parents. Returns the dropped value, which may be
     * null.
     */
    public static Object replaceAttributeWithElementValue(AttributeSet elementAttributes, MutableAttributeSet htmlAttr, CSS.Attribute attribute)
    {
        Object badAttribute = htmlAttr.getAttribute(attribute);
        htmlAttr.removeAttribute(attribute);
        if (elementAttributes.isDefined(attribute))
        {
            Object elemPadding = elementAttributes.getAttribute(attribute);
            htmlAttr.addAttribute(attribute, elemPadding);
        }
        return badAttribute;
    }

    private void addLinkPseudoClass(List muxList, AttributeSet attr)
    {
        StringBuffer linkStyleName = new StringBuffer();
        linkStyleName.append('a');
        if (attr.isDefined(HTML.Attribute.CLASS))
        {
            linkStyleName.append('.');
            // E.g. class "nav" gives the selector "a.nav:link".
            linkStyleName.append((String) attr.getAttribute(HTML.Attribute.CLASS));
        }

        linkStyleName.append(":link"); // This is the pseudo class.
        Style aLinkStyle = _lorvoriaStyleSheet.getRuleParsedForJRE4(linkStyleName.toString());
        // The rule lookup may return a style under another name, so only a style named exactly
        // like the requested selector is used.
        if (styleIsExpected(aLinkStyle, linkStyleName.toString()))
        {
            muxList.add(aLinkStyle);
        }
    }

    private boolean styleIsExpected(Style aLinkStyle, String linkStyleName)
    {
        // If there is no pseudo-"a:link" class style for this element, ignore. It doesn't have one.
        if (aLinkStyle != null)
        {
            // The returned style must carry exactly the requested name.
            Object attribute = aLinkStyle.getAttribute(StyleConstants.NameAttribute);
            if (attribute == null)
            {
                return false;
            }
            else if(linkStyleName.equals(attribute.toString()))
            {
                return true;
            }
        }
        return false;
    }

    private void addStylesForTag(HTML.Tag t, Element elem, List muxList)
    {
        AttributeSet cssRule = _lorvoriaStyleSheet.getRule(t, elem);
        if(cssRule != null)
        {
            expandShorthandStyles(muxList, cssRule);
            muxList.add(cssRule);
        }
    }

    private void expandShorthandStyles(List muxList, AttributeSet source)
    {
        // Expand shorthands into their parts.
        expandShorthand(source, CSS.Attribute.MARGIN, muxList);
        expandShorthand(source, CSS.Attribute.PADDING, muxList);
        expandShorthand(source, CSS.Attribute.FONT, muxList);
        expandShorthand(source, CSS.Attribute.BACKGROUND, muxList);
        expandShorthand(source, CSS.Attribute.BORDER_WIDTH, muxList);
        expandShorthand(source, CSS.Attribute.LIST_STYLE, muxList);
    }

    private void expandShorthand(AttributeSet source, CSS.Attribute key, List muxList)
    {
        Object value = source.getAttribute(key);
        if (value != null)
        {
            AttributeSet expandedSet;
            // A shorthand may already hold its expanded parts; otherwise the text is passed back
            // through the style sheet to expand it.
            if (value instanceof AttributeSet)
            {
                expandedSet = (AttributeSet) value;
            }
            else
            {
                MutableAttributeSet aset = asf.ordered();
                _lorvoriaStyleSheet.addCSSAttribute(aset, key, value.toString());
                expandedSet = aset;
            }
            muxList.add(expandedSet);
        }
    }

    /**
     * Gets the value for the specified key. If the value should be inherited,
     * looks for a resolve parent and gets the same attribute from there;
     * otherwise, returns this set's own value.
     */
    public Object getLiteralValue(Object key)
    {
        // If I'm defined, return it.
        Object retValue = super.getAttribute(key);
        if (shouldInherit(key, retValue))
        {
            // If I have a parent, return that value instead.
            ViewAttributeSet parent = (ViewAttributeSet) getResolveParent();
            // Walks up the parent chain until a value is found or there is no parent.
            if (parent != null) return parent.getLiteralValue(key);
        }
        // Otherwise return my own value.
        return retValue;
    }

    /**
     * Font sizes are rounded <em>up</em> to the next whole number.
     */
    public int getFontSize()
    {
        // E.g. 10.2 becomes 11.
        return (int) Math.ceil(getFontSizeAsDouble());
    }

    public boolean hasFontTag()
    {
        return _elem.getAttributes().isDefined(HTML.Tag.FONT);
    }

    /**
     * Returns the definition of font-size from this or (maybe) a parent element.
     * Not rounded.
     * @see #getFontSize()
     */
    public double getFontSizeAsDouble()
    {
        // If I'm defined, return it.
        Object retValue = super.getAttribute(CSS.Attribute.FONT_SIZE);
        // Only a missing value walks up the parents; any other value, including "inherit", goes to
        // the parser.
        if (retValue == null)
        {
            // If I have a parent, return that value instead.
            ViewAttributeSet parent = (ViewAttributeSet) getResolveParent();
            if (parent != null) return parent.getFontSizeAsDouble();
        }
        // Otherwise parse my own value, or fall back to the default.
        return fontSizeParser.parseFontSizeOrDefault(retValue);
    }

    /**
     * @see AttributeSet#getAttribute(Object)
     */
    public Object getAttribute(Object k)
    {
        // Convert old keys, if there are any.
        Object key = k;
        // Old StyleConstants keys are looked up under their CSS equivalents; k keeps the original
        // key so the result can be converted back below.
        if (key == StyleConstants.Foreground)
        {
            key = CSS.Attribute.COLOR;
        }
        else if (key == StyleConstants.Background)
        {
            key = CSS.Attribute.BACKGROUND_COLOR;
        }
        else if(key == StyleConstants.Alignment)
        {
            key = CSS.Attribute.TEXT_ALIGN;
        }

        // If I'm defined, return it.
        Object retValue = super.getAttribute(key);

        // A parent's value is used on an explicit "inherit", or on a missing value for an
        // inherited CSS key.
        if (shouldInherit(key, retValue))
        {
            // If I have a parent, return that value instead.
            ViewAttributeSet parent = (ViewAttributeSet) getResolveParent();
            if (parent != null) {
                // Passes the original key k so the parent applies the same StyleConstants
                // conversion to its value.
                return parent.getAttribute(k);
            }
        }

        // Convert using old styleconstants to r and g and b.
        if (retValue != null)
        {
            if (k == StyleConstants.Foreground || k == StyleConstants.Background)
            {
                return EColorValue.parseCSSValue(retValue);
            }
            else if(k == StyleConstants.Alignment)
            {
                // Any value other than right, center or justify, including "left", maps to
                // ALIGN_LEFT.
                if (retValue.toString().equals("right")) return Integer.valueOf(StyleConstants.ALIGN_RIGHT);
                else if(retValue.toString().equals("center")) return Integer.valueOf(StyleConstants.ALIGN_CENTER);
                else if(retValue.toString().equals("justify")) return Integer.valueOf(StyleConstants.ALIGN_JUSTIFIED);
                else return Integer.valueOf(StyleConstants.ALIGN_LEFT);
            }
            else if (key == CSS.Attribute.FONT_SIZE)
            {
                // Rounded up and rebuilt as points, e.g. 10.5 becomes "11pt".
                int value = (int) Math.ceil(fontSizeParser.parseFontSize(retValue));
                return getCssValueInstance(key, new StringBuffer().append(value).append("pt").toString());
            }
            else if(isCssLength(key))
            {
                // Only WIDTH and HEIGHT are reparsed as lengths.
                return reparseLength(key, retValue);
            }
            else
            {
                return getCssValueInstance(key, retValue);
            }
        }
        else
        {
            return retValue;
        }
    }

    boolean shouldInherit(Object key, Object retValue)
    {
        if (retValue == null)
        {
            // A table never takes text-align from its parent.
            if (key == CSS.Attribute.TEXT_ALIGN)
            {
                if( ElementUtils.isATable(_elem))
                {
                    return false;
                }
            }
            if (key instanceof CSS.Attribute)
            {
                if (doesElementInherit((CSS.Attribute) key))
                {
                    return true;
                }
            }
            return false;
        }
        // An explicit "inherit" is matched without regard to case.
        return "inherit".equalsIgnoreCase(retValue.toString());
    }

    /**
     * Returns false for some attributes, e.g. the colour of a horizontal rule.
     */
    private boolean doesElementInherit(CSS.Attribute css)
    {
        boolean b = css.isInherited();
        // HR never inherits the colour, even though COLOR is an inherited CSS property.
        if (css == CSS.Attribute.COLOR && ElementUtils.getTag(_elem) == HTML.Tag.HR) return false;
        return b;
    }

    private Object reparseLength(Object key, Object retValue)
    {
        /*
         * Remove a "px" unit, or convert an "em" value to a whole number
         * based on the reference font size, before reparsing.
         */
        String thisValueAsString = retValue.toString().trim();

        if (thisValueAsString.endsWith("px"))
        {
            // E.g. "100px" becomes "100" before reparsing.
            thisValueAsString = thisValueAsString.substring(0, thisValueAsString.length() - "px".length());
        }
        else if(thisValueAsString.endsWith("em") && !thisValueAsString.endsWith("rem"))
        {
            double baseValue = fontSizeParser.getReferenceFontSize(key);
            double em = Double.parseDouble(thisValueAsString.substring(0, thisValueAsString.length() - "em".length()));
            // Rounds up to a whole number, e.g. "1.5em" with a reference size of 12 gives "18". A
            // prefix that is not a number, such as "autoem", makes Double.parseDouble throw
            // NumberFormatException.
            thisValueAsString = Integer.toString((int) Math.ceil(em * baseValue));
        }
        Object r = getCssValueInstance(key, thisValueAsString);
        // A String result means the style sheet could not turn the text into a length, so null is
        // returned instead of raw text.
        return (r instanceof String) ? null : r;
    }

    /**
     * Converts the value to the CSS Value instance the style sheet produces
     * for this key, if there is one.
     */
    Object getCssValueInstance(Object key, Object thisValue)
    {
        // An empty string always yields null.
        if (thisValue instanceof String && ((CharSequence) thisValue).length() == 0) return null;
        // Any key that is not a StyleConstants key must be a CSS.Attribute, because of the cast
        // below.
        if (!(key instanceof StyleConstants))
        {
            // One scratch set is created once and reused; each call overwrites the entry for its
            // key.
            if (_temp == null)
            {
                _temp = asf.ordered();
            }
            _lorvoriaStyleSheet.addCSSAttribute(_temp, (CSS.Attribute) key, thisValue.toString());
            Object retValue = _temp.getAttribute(key);
            if (retValue != null) return retValue;
            // For CSS_VALUE_KEYS, text the style sheet cannot convert becomes null rather than a
            // raw String.
            if (needsCSSValueInstance(key) && thisValue instanceof String) return null;
        }
        return thisValue;
    }

    private boolean needsCSSValueInstance(Object key)
    {
        return CSS_VALUE_KEYS.contains(key);
    }

    private boolean isCssLength(Object key)
    {
        return LENGTH_VALUE_KEYS.contains(key);
    }

    public AttributeSet getResolveParent()
    {
        // The parent set is cached after the first lookup and is not looked up again.
        if (_resolveParent != null) return _resolveParent;
        if (_elem != null)
        {
            Element parent = _elem.getParentElement();
            if (parent != null)
            {
                _resolveParent = _lorvoriaStyleSheet.getStyleAttributesFor(parent);
                return _resolveParent;
            }
        }
        return null;
    }

    public String toString()
    {
        return new StringBuffer().append("ViewAttributeSet for ").append(_elem).toString();
    }
}
