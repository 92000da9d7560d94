/*
 * Presents an element's resolved styles as an AttributeSet for its view; create asks StyleResolver
 * for the element's style sets and the base class reads from them. getAttribute maps the
 * StyleConstants foreground, background and alignment keys to CSS keys. When needsParentValue says
 * so, it defers to the parent element's set, which it gets through the editor's getAttributesFor.
 * Otherwise it converts raw values into colors, alignment constants, point sizes or objects parsed
 * by ScratchStyle. Font sizes are found by walking up parent sets, giving 16.0 when no set defines
 * one.
 */
package com.lorvoria.editlive.java2.editor.html.style;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.OperationStyleSheet;
import com.lorvoria.editlive.java2.editor.css.ColorAttributes;
import com.lorvoria.editlive.java2.editor.font.FontSizeParser;
import com.lorvoria.functional.function.Supplier;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Attribute set of an element's view: maps StyleConstants keys to CSS, resolves inherited values
 * from the parent element and converts raw CSS values.
 * @see StyleResolver
 */
public class ViewAttributeSet extends BaseAttributeSet {

    /**
     * Checked only when FontSizeParser asks, and reports whether the element's own attributes
     * define a FONT tag.
     */
    private final Supplier<Boolean> fontTagPresent = new Supplier<Boolean>() {
        public Boolean get() {
            return Boolean.valueOf(element.getAttributes().isDefined(HTML.Tag.FONT));
        }
    };
    /**
     * Gives FontSizeParser the size a relative font value resolves against: the parent's computed
     * size, or the editor's base size at the root.
     */
    private final Supplier<Double> fontSizeValue = new Supplier<Double>() {
        public Double get() {
            return Double.valueOf(resolveFontSize(CSS.Attribute.FONT_SIZE));
        }
    };

    private static final List<Object> SIZE_ATTRIBUTES = Arrays.asList(new Object[]{CSS.Attribute.WIDTH, CSS.Attribute.HEIGHT});
    /**
     * Used by convertValue: for these keys an unparseable String value becomes null instead of
     * being returned raw.
     */
    private static final Set<Object> NON_INHERITABLE_ATTRIBUTES = Collections.unmodifiableSet(new HashSet(Arrays.asList(new Object[]{CSS.Attribute.MARGIN_LEFT, CSS.Attribute.MARGIN_RIGHT, CSS.Attribute.MARGIN_TOP, CSS.Attribute.MARGIN_BOTTOM, CSS.Attribute.PADDING_LEFT, CSS.Attribute.PADDING_RIGHT, CSS.Attribute.PADDING_TOP, CSS.Attribute.PADDING_BOTTOM, CSS.Attribute.VERTICAL_ALIGN, CSS.Attribute.FONT_WEIGHT, CSS.Attribute.FONT_FAMILY, CSS.Attribute.FONT_SIZE, CSS.Attribute.LIST_STYLE_TYPE, CSS.Attribute.BACKGROUND_POSITION, CSS.Attribute.BACKGROUND_IMAGE, CSS.Attribute.BACKGROUND_REPEAT, CSS.Attribute.COLOR, CSS.Attribute.BACKGROUND_COLOR})));

    private final OperationStyleSheet editor;
    private final Element element;

    public static ViewAttributeSet create(OperationStyleSheet editor, Element element) {
        List<AttributeSet> resolvedStyles = StyleResolver.resolveStyles(element, editor);
        return new ViewAttributeSet(editor, element, resolvedStyles);
    }

    private ViewAttributeSet(OperationStyleSheet editor, Element element, List<AttributeSet> autoList) {
        super(autoList);
        this.editor = editor;
        this.element = element;
    }

    /**
     * For FONT_SIZE itself the base is the parent's size, so relative sizes resolve against the
     * enclosing element. For other keys, such as width in em, the base is this set's own size:
     * "2em" with a computed size of 12 gives 24.
     */
    private double resolveFontSize(Object defaultAttr) {
        double baseValue;
        if (defaultAttr == CSS.Attribute.FONT_SIZE) {
            ViewAttributeSet parent = (ViewAttributeSet) getResolveParent();
            baseValue = parent == null ? editor.getBaseFontSize() : parent.computeFontSize();
        } else {
            baseValue = computeFontSize();
        }
        return baseValue;
    }

    private double computeFontSize() {
        // walk up from this set to the nearest defined font size; 16.0 if there is none
        ViewAttributeSet current = this;
        Object fontSizeAttr;
        // Uses getBaseAttribute so that no mapping or inheritance logic re-enters. The value found
        // is converted by the set that defines it, so its relative units resolve against that
        // set's parent.
        while ((fontSizeAttr = current.getBaseAttribute(CSS.Attribute.FONT_SIZE)) == null) {
            current = (ViewAttributeSet) current.getResolveParent();
            if (current == null) {
                return 16.0;
            }
        }
        return current.getFontSizeInPoints(fontSizeAttr);
    }

    /**
     * Returns the raw base value, walking up while needsParentValue asks for it. At the root it
     * returns the last value seen, which may still be null or "inherit".
     */
    public final Object getInheritedAttribute(Object key) {
        ViewAttributeSet current = this;
        while (true) {
            Object value = current.getBaseAttribute(key);
            if (!current.needsParentValue(key, value)) {
                return value;
            }
            ViewAttributeSet parent = (ViewAttributeSet) current.getResolveParent();
            if (parent == null) {
                return value;
            }
            current = parent;
        }
    }

    public final int getFontSizeInt() {
        double result = computeFontSize();
        // Rounds up, so 12.3 becomes 13.
        return (int) Math.ceil(result);
    }

    public Object getAttribute(Object key) {
        // Try and map from StyleConstants to CSS attrs.
        Object cssKey = key;
        if (key == StyleConstants.Foreground) {
            cssKey = CSS.Attribute.COLOR;
        } else if (key == StyleConstants.Background) {
            cssKey = CSS.Attribute.BACKGROUND_COLOR;
        } else if (key == StyleConstants.Alignment) {
            cssKey = CSS.Attribute.TEXT_ALIGN;
        }
        // otherwise just get the thing.
        Object attribute = super.getAttribute(cssKey);

        ViewAttributeSet jManyChicken;
        // Passes the original key to the parent, which repeats the mapping and conversion itself,
        // so the result comes back already converted.
        if (needsParentValue(cssKey, attribute) && (jManyChicken = (ViewAttributeSet) getResolveParent()) != null) {
            return jManyChicken.getAttribute(key);
        }

        // If the attribute is still null, then return null.
        if (attribute == null) {
            return null;
        }

        // resolve the value of the attribute from the raw source if appropriate
        if (key == StyleConstants.Foreground || key == StyleConstants.Background) {
            return ColorAttributes.toColor(attribute);
        }

        if (key == StyleConstants.Alignment) {
            if ("right".equals(attribute.toString())) {
                return StyleConstants.ALIGN_RIGHT;
            }
            if ("center".equals(attribute.toString())) {
                return StyleConstants.ALIGN_CENTER;
            }
            if ("justify".equals(attribute.toString())) {
                return StyleConstants.ALIGN_JUSTIFIED;
            }
            return StyleConstants.ALIGN_LEFT;
        }

        // The size is turned into points, rounded up and parsed again as a "pt" string: 1.5em
        // under a 10pt parent gives 15.0, then "15pt".
        if (cssKey == CSS.Attribute.FONT_SIZE) {
            double result = getFontSizeInPoints(attribute);
            int intValue = (int) Math.ceil(result);
            return convertValue(cssKey, intValue + "pt");
        }

        // Joins this element's decoration and the parent's with a space. The parent's own
        // getAttribute does the same, so decorations build up down the element chain.
        if (cssKey == CSS.Attribute.TEXT_DECORATION) {
            AttributeSet resolveParent = getResolveParent();

            Object parentValue;
            Object value = convertValue(cssKey, attribute);
            if (resolveParent == null || (parentValue = resolveParent.getAttribute(cssKey)) == null) {
                return value;
            }
            return value + " " + convertValue(cssKey, parentValue);
        }

        if (SIZE_ATTRIBUTES.contains(cssKey)) {
            String sizeSpec = attribute.toString().trim();
            // A "px" suffix is stripped, turning "120px" into "120". An "em" value, but not "rem",
            // is multiplied by the font size and rounded up, turning "1.5em" at 10 into "15". A
            // non-numeric prefix makes parseDouble throw NumberFormatException.
            if (sizeSpec.endsWith("px")) {
                sizeSpec = sizeSpec.substring(0, sizeSpec.length() - 2);
            } else if (sizeSpec.endsWith("em") && !sizeSpec.endsWith("rem")) {
                double fontSize = resolveFontSize(cssKey);
                double size = Double.parseDouble(sizeSpec.substring(0, sizeSpec.length() - 2)) * fontSize;
                int fontSizePoints = (int) Math.ceil(size);
                sizeSpec = Integer.toString(fontSizePoints);
            }
            Object resolved = convertValue(cssKey, sizeSpec);
            // If parsing yields nothing, convertValue returns the spec string itself. Any String
            // result becomes null, so width and height never come back as raw text.
            if (resolved instanceof String) {
                return null;
            }
            
            return resolved;
        }

        // finally convert the thing so people can understand it
        return convertValue(cssKey, attribute);
    }

    /**
     * Normalizes a font size value, taking a FONT tag and the inherited font size into account.
     * @param size The font size to normalize.
     * @return The normalized value.
     */
    private double getFontSizeInPoints(Object size) {
        return FontSizeParser.parse(size, fontTagPresent).resolve(fontSizeValue);
    }

    private boolean needsParentValue(Object key, Object value) {

        // A missing inherited attribute or an explicit "inherit" defers to the parent.
        if (value == null) {
            // Two exceptions keep a missing value local: COLOR on an HR element, and TEXT_ALIGN on
            // a table.
            boolean isInherited = key instanceof CSS.Attribute && ((CSS.Attribute) key).isInherited();
            if (key == CSS.Attribute.COLOR && ElementUtils.getTag(element) == HTML.Tag.HR) {
                isInherited = false;
            }
            if (isInherited && (key != CSS.Attribute.TEXT_ALIGN || !ElementUtils.isATable(element))) {
                // text-align is not taken from the parent on tables
                return true;
            }
        } else if ("inherit".equalsIgnoreCase(value.toString())) {
            return true;
        }
        return false;
    }

    private Object convertValue(Object key, Object value) {
        // An empty string converts to null for every key.
        if (value instanceof String && ((String)value).length() == 0) {
            return null;
        }
        if (key instanceof StyleConstants) {
            return value;
        }
        // Any key that is neither a StyleConstants nor a CSS.Attribute fails this cast with a
        // ClassCastException.
        Object style = ScratchStyle.applyAndReadAttribute(editor, (CSS.Attribute) key, value.toString());
        if (style == null) {
            // A listed key with an unparseable String gives null. A non-String value, or an
            // unlisted key, is returned unchanged.
            if (NON_INHERITABLE_ATTRIBUTES.contains(key)) {
                if (value instanceof String) {
                    return null;
                }
            }
            return value;
        }
        return style;
    }

    /**
     * Other methods cast this result to ViewAttributeSet, so getAttributesFor must return one. It
     * is null when there is no element or the element has no parent.
     */
    public AttributeSet getResolveParent() {
        if (element == null) {
            return null;
        }
        Element parent = element.getParentElement();
        if (parent == null) {
            return null;
        }
        return editor.getAttributesFor(parent);
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("ViewAttributeSet for ");
        buf.append(element);
        return buf.toString();
    }

    // Reads the attribute from the base set without this class's resolution.
    private Object getBaseAttribute(Object key) {
        // Bypasses the key mapping, inheritance and conversion in getAttribute, so the font size
        // and inheritance walks read stored values without recursing.
        return super.getAttribute(key);
    }
}
