/*
 * Expands CSS shorthand properties into per-side attributes, so margin, padding and border values
 * end up as separate top, right, bottom and left entries. convertAttributeSet passes each entry of
 * a set through convertStyle, which dispatches on the attribute by reference. Margin, padding and
 * the border-colour, border-style and border-width shorthands go to convertFourSides, which
 * applies the CSS one-to-four value rule and writes each side through the style sheet. The border
 * and single-side border shorthands go to convertBorderSides, which tokenises the value and sorts
 * the tokens into style, width and colour. Other CSS attributes are passed to addCSSAttribute, and
 * non-CSS keys go to AttributeCopier.
 */
package com.lorvoria.editlive.cssstyle;

import com.lorvoria.editlive.java2.editor.EditorStyleSheet;
import com.lorvoria.editlive.java2.editor.css.BorderColorSpec;
import com.lorvoria.editlive.java2.editor.css.BorderSides;
import com.lorvoria.editlive.java2.editor.css.ColorAttributes;
import com.lorvoria.editlive.java2.editor.css.LengthValue;
import com.lorvoria.editlive.java2.editor.layout.box.BorderStyle;
import com.lorvoria.editlive.java2.editor.layout.box.StyleSet;
import com.lorvoria.editlive.java2.editor.layout.box.StyleValue;
import com.lorvoria.editlive.java2.editor.html.attributes.AttributeCopier;
import com.lorvoria.editlive.java2.editor.html.style.sets.AttributeSetImpl;
import com.lorvoria.editlive.util.attribute.AttributeIterables;
import com.lorvoria.h.c.a.FList;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.h.c.a.Pair;
import com.lorvoria.functional.function.Action2;
import com.lorvoria.functional.function.Function;
import com.lorvoria.h.j.ListMerger;
import com.lorvoria.h.j.Lists;
import com.lorvoria.functional.util.CollectionsUtil;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;

/**
 * Converts style attributes, expanding CSS shorthand properties into their per-side attributes.
 */
public final class CssAttributeConverter {
    // Border sides.
    public static final FList<CSS.Attribute> borderStyleSides;
    /**
     * Side lists are in top, right, bottom, left order, the same order in which convertStyle
     * passes sides.
     */
    public static final FList<CSS.Attribute> borderColorSides;
    public static final FList<CSS.Attribute> borderWidthSides;
    /**
     * Only read inside the static block below, to assemble the combined list.
     */
    private static FList<CSS.Attribute> borderSideAttributes;
    private static FList<CSS.Attribute> borderSubAttributes;
    static {
        borderStyleSides = FList.of(BorderSides.BORDER_TOP_STYLE, BorderSides.BORDER_RIGHT_STYLE, BorderSides.BORDER_BOTTOM_STYLE, BorderSides.BORDER_LEFT_STYLE);
        borderColorSides = FList.of(BorderSides.BORDER_TOP_COLOR, BorderSides.BORDER_RIGHT_COLOR, BorderSides.BORDER_BOTTOM_COLOR, BorderSides.BORDER_LEFT_COLOR);
        borderWidthSides = FList.of(
                CSS.Attribute.BORDER_TOP_WIDTH, CSS.Attribute.BORDER_RIGHT_WIDTH, CSS.Attribute.BORDER_BOTTOM_WIDTH, CSS.Attribute.BORDER_LEFT_WIDTH);
        borderSideAttributes = FList.of(
                CSS.Attribute.BORDER_TOP, CSS.Attribute.BORDER_RIGHT, CSS.Attribute.BORDER_BOTTOM, CSS.Attribute.BORDER_LEFT);
        borderSubAttributes = FList.of(
                CSS.Attribute.BORDER_STYLE, CSS.Attribute.BORDER_WIDTH, CSS.Attribute.BORDER_COLOR);
        // The combined border attribute list is built here but not kept.
        FList<CSS.Attribute> borderAttributes = FList.concat(
                FList.of(
                        borderSideAttributes,
                        borderSubAttributes,
                        borderSubAttributes));
        borderAttributes.prepend(CSS.Attribute.BORDER);
    }

    /**
     * Converts a CSS attribute to a sequence of HTML attributes.
     * @param docStyleSheet Document to apply the attribute.
     * @param attr CSS attribute to convert.
     * @param value Attribute value to convert into a style value.
     * @return Attributes to apply.
     */
    public static AttributeSet convertStyle(EditorStyleSheet docStyleSheet, Object attr, Object value) {
        AttributeSet result;
        // Shorthands are matched by reference against the CSS.Attribute constants, and any other
        // CSS attribute falls to the generic branch near the end.
        if (attr instanceof CSS.Attribute) {
            CSS.Attribute cssAttr = (CSS.Attribute) attr;
            if (attr == CSS.Attribute.MARGIN) {
                // Example: margin '1px 2px' yields margin-top 1px, margin-right 2px, margin-bottom
                // 1px and margin-left 2px.
                result = convertFourSides(
                        docStyleSheet,
                        value,
                        CSS.Attribute.MARGIN_TOP,
                        CSS.Attribute.MARGIN_RIGHT,
                        CSS.Attribute.MARGIN_BOTTOM,
                        CSS.Attribute.MARGIN_LEFT
                );
            } else if (attr == CSS.Attribute.PADDING) {
                // Padding takes the same four-side path, through convertPadding.
                result = convertPadding(docStyleSheet, value);
            } else if (attr == CSS.Attribute.BORDER_COLOR) {
                // Border colour and style sides use the BorderSides constants, while border widths
                // use the CSS.Attribute side constants.
                result = convertFourSides(
                        docStyleSheet,
                        value,
                        BorderSides.BORDER_TOP_COLOR,
                        BorderSides.BORDER_RIGHT_COLOR,
                        BorderSides.BORDER_BOTTOM_COLOR,
                        BorderSides.BORDER_LEFT_COLOR
                );
            } else if (attr == CSS.Attribute.BORDER_STYLE) {
                result = convertFourSides(
                        docStyleSheet,
                        value,
                        BorderSides.BORDER_TOP_STYLE,
                        BorderSides.BORDER_RIGHT_STYLE,
                        BorderSides.BORDER_BOTTOM_STYLE,
                        BorderSides.BORDER_LEFT_STYLE
                );
            } else if (attr == CSS.Attribute.BORDER_WIDTH) {
                result = convertFourSides(
                        docStyleSheet,
                        value,
                        CSS.Attribute.BORDER_TOP_WIDTH,
                        CSS.Attribute.BORDER_RIGHT_WIDTH,
                        CSS.Attribute.BORDER_BOTTOM_WIDTH,
                        CSS.Attribute.BORDER_LEFT_WIDTH
                );
            } else if (attr == CSS.Attribute.BORDER) {
                // The full border shorthand copies each parsed part to all four sides, and the
                // single-side branches below pass one-element lists so only that side is written.
                // These branches call toString on value without a null check, so value must be
                // non-null here, unlike in the generic branch.
                result = convertBorderSides(
                        value,
                        CollectionsUtil.listOf(BorderSides.BORDER_TOP_COLOR, BorderSides.BORDER_RIGHT_COLOR, BorderSides.BORDER_BOTTOM_COLOR, BorderSides.BORDER_LEFT_COLOR),
                        CollectionsUtil.listOf(BorderSides.BORDER_TOP_STYLE, BorderSides.BORDER_RIGHT_STYLE, BorderSides.BORDER_BOTTOM_STYLE, BorderSides.BORDER_LEFT_STYLE),
                        CollectionsUtil.listOf(
                                CSS.Attribute.BORDER_TOP_WIDTH,
                                CSS.Attribute.BORDER_RIGHT_WIDTH,
                                CSS.Attribute.BORDER_BOTTOM_WIDTH,
                                CSS.Attribute.BORDER_LEFT_WIDTH
                        )
                );
            } else if (attr == CSS.Attribute.BORDER_TOP) {
                result = convertBorderSides(
                        value,
                        Collections.singletonList((Object)BorderSides.BORDER_TOP_COLOR),
                        Collections.singletonList((Object)BorderSides.BORDER_TOP_STYLE),
                        Collections.singletonList((Object)CSS.Attribute.BORDER_TOP_WIDTH)
                );
            } else if (attr == CSS.Attribute.BORDER_RIGHT) {
                result = convertBorderSides(
                        value,
                        Collections.singletonList((Object)BorderSides.BORDER_RIGHT_COLOR),
                        Collections.singletonList((Object)BorderSides.BORDER_RIGHT_STYLE),
                        Collections.singletonList((Object)CSS.Attribute.BORDER_RIGHT_WIDTH)
                );
            } else if (attr == CSS.Attribute.BORDER_BOTTOM) {
                result = convertBorderSides(
                        value,
                        Collections.singletonList((Object)BorderSides.BORDER_BOTTOM_COLOR),
                        Collections.singletonList((Object)BorderSides.BORDER_BOTTOM_STYLE),
                        Collections.singletonList((Object)CSS.Attribute.BORDER_BOTTOM_WIDTH)
                );
            } else if (attr == CSS.Attribute.BORDER_LEFT) {
                result = convertBorderSides(
                        value,
                        Collections.singletonList((Object)BorderSides.BORDER_LEFT_COLOR),
                        Collections.singletonList((Object)BorderSides.BORDER_LEFT_STYLE),
                        Collections.singletonList((Object)CSS.Attribute.BORDER_LEFT_WIDTH)
                );
            } else if (value != null) {
                // Any other CSS attribute is handed to the style sheet in its string form, and
                // addCSSAttribute does the parsing.
                AttributeSetImpl cssResult = new AttributeSetImpl();
                docStyleSheet.addCSSAttribute(cssResult, cssAttr, value.toString());
                result = cssResult;
            } else {
                // A null value for an ordinary CSS attribute yields an empty set, so nothing is
                // applied.
                result = new AttributeSetImpl();
            }
        } else {
            // Non-CSS keys, such as HTML attributes, are handed to AttributeCopier and are not
            // expanded.
            result = AttributeCopier.copy(attr, value);
        }
        return result;
    }

    /**
     * Convert an attribute set containing multiple styles.
     * @param docStyleSheet The style sheet used to apply the attributes.
     * @param attrs The attributes to convert.
     * @return The converted attributes.
     */
    public static AttributeSet convertAttributeSet(EditorStyleSheet docStyleSheet, AttributeSet attrs) {
        // Starts empty, so an empty input set gives an empty result.
        MutableAttributeSet result = new AttributeSetImpl();

        // Each entry is converted on its own and the result is merged into one set, so a single
        // shorthand entry can contribute several side attributes.
        for (Pair<Object, Object> attr : AttributeIterables.entries(attrs)) {
            result.addAttributes(convertStyle(docStyleSheet, attr.first, attr.second));
        }

        return result;
    }

    /**
     * Expands a padding value into its four side attributes.
     * @param docStyleSheet The style sheet used to apply the attributes.
     * @param value The padding value.
     * @return AttributeSet
     */
    public static AttributeSet convertPadding(EditorStyleSheet docStyleSheet, Object value) {
        return convertFourSides(
                docStyleSheet,
                value,
                CSS.Attribute.PADDING_TOP,
                CSS.Attribute.PADDING_RIGHT,
                CSS.Attribute.PADDING_BOTTOM,
                CSS.Attribute.PADDING_LEFT
        );
    }

    /**
     * Matches one whitespace character, so a run of spaces splits into empty strings, which
     * convertFourSides then filters out.
     */
    private static final Pattern whitespacePattern = Pattern.compile("\\s");
    /**
     * Parses a border shorthand into style, width and colour parts and writes each part it finds
     * to every attribute in the matching side list. Values are stored with addAttribute as
     * strings, not through the style sheet as in convertFourSides. Example: '2px dashed red' on
     * border-left gives border-left-style 'dashed', border-left-width from the parsed length, and
     * border-left-color from the colour spec, provided ColorAttributes recognises the token.
     */
    private static AttributeSet convertBorderSides(Object value, final List<Object> colorSides, final List<Object> styleSides, final List<Object> widthSides) {
        final AttributeSetImpl result = new AttributeSetImpl();
        final Maybe<StyleValue> maybeSides;
        final String val;
        // An empty value gives no StyleValue, so the returned set stays empty.
        if ((val = value.toString()) != null && !val.isEmpty()) {
            // The inherit and initial keywords match only when they are the whole value, and the
            // comparison is case-sensitive.
            if ("inherit".equals(val)) {
                maybeSides = Maybe.some(StyleValue.inherit());
            } else if ("initial".equals(val)) {
                maybeSides = Maybe.some(StyleValue.initial());
            } else {
                StyleSet styles = StyleSet.EMPTY;
                String paramValue = val;
                List<String> list = new ArrayList<String>();
                boolean inParam = false;
                int start = 0;
                // Splits on single spaces, except between an 'rgb' opening and the next ')'. For
                // example, '1px solid rgb(0, 0, 0)' yields '1px', 'solid' and 'rgb(0, 0, 0)'. Two
                // spaces in a row produce an empty token, and tabs are not treated as separators.
                for (int i = 0; i < paramValue.length(); i++) {
                    // startsWith is checked at every index, so any token containing 'rgb',
                    // including 'rgba(', turns off space splitting until the next ')'.
                    if (paramValue.startsWith("rgb", i)) {
                        inParam = true;
                    }
                    switch (paramValue.charAt(i)) {
                        case ' ':
                            if (!inParam) {
                                list.add(paramValue.substring(start, i));
                                start = i + 1;
                            }
                            break;
                        case ')':
                            inParam = false;
                            break;
                    }
                }
                // The final token is added only when text remains after the last space, so a
                // trailing space adds no empty token.
                if (start < paramValue.length()) {
                    list.add(paramValue.substring(start));
                }
                // Each token is tried as a style keyword first, then as a length, then as a
                // colour. A token that matches none of these is dropped without error.
                for (final String token : list) {
                    Maybe<BorderStyle> borderStyle;
                    if (token != null) {
                        String name = token.toString();
                        if ("dashed".equals(name)) {
                            borderStyle = Maybe.some(BorderStyle.DASHED);
                        } else if ("dotted".equals(name)) {
                            borderStyle = Maybe.some(BorderStyle.DOTTED);
                        } else if ("double".equals(name)) {
                            borderStyle = Maybe.some(BorderStyle.DOUBLE);
                        } else if ("groove".equals(name)) {
                            borderStyle = Maybe.some(BorderStyle.GROOVE);
                        } else if ("hidden".equals(name)) {
                            borderStyle = Maybe.some(BorderStyle.HIDDEN);
                        } else if ("inset".equals(name)) {
                            borderStyle = Maybe.some(BorderStyle.INSET);
                        } else if ("none".equals(name)) {
                            borderStyle = Maybe.some(BorderStyle.NONE);
                        } else if ("outset".equals(name)) {
                            borderStyle = Maybe.some(BorderStyle.OUTSET);
                        } else if ("ridge".equals(name)) {
                            borderStyle = Maybe.some(BorderStyle.RIDGE);
                        } else if ("solid".equals(name)) {
                            borderStyle = Maybe.some(BorderStyle.SOLID);
                        } else {
                            borderStyle = Maybe.<BorderStyle>none();
                        }
                    } else {
                        borderStyle = Maybe.<BorderStyle>none();
                    }
                    if (borderStyle.isNone()) {
                        Maybe<LengthValue> borderWidth;
                        // Empty tokens skip length parsing and go straight to the colour check.
                        borderWidth = token != null && !"".equals(token)? Maybe.fromNullable(LengthValue.parse(token)) : Maybe.<LengthValue>none();
                        if (borderWidth.isNone()) {
                            final Color colour;
                            // The colour spec keeps the original token text alongside the resolved
                            // Color.
                            if ((colour = ColorAttributes.toColor((Object) ColorAttributes.colorValue(token))) != null) {
                                styles = styles.withColor(
                                        BorderColorSpec.of(token, colour)
                                );
                            }
                        } else {
                            // The width is stored as the Maybe itself, which is already known to
                            // hold a value.
                            styles = styles.withWidth(borderWidth);
                        }
                    } else {
                        styles = styles.withStyle(borderStyle);
                    }
                }
                // If no token was recognised, the set still equals EMPTY and nothing is written.
                maybeSides = styles.equals(StyleSet.EMPTY) ?
                        Maybe.<StyleValue>none() :
                        Maybe.some(StyleValue.of(styles));
            }
        } else {
            maybeSides = Maybe.none();
        }

        // Iterating the Maybe runs the body once when a value is present and not at all otherwise.
        for (StyleValue sides : maybeSides) {
            // There is one action per kind of StyleValue: the first writes 'inherit' to every
            // colour, style and width side, the second writes nothing, and the third writes the
            // parsed parts.
            sides.fold(
                    new Action2() {
                        public void perform() {
                            for (Object sideAttr : ListMerger.concat(colorSides, styleSides, widthSides)) {
                                result.addAttribute(sideAttr, "inherit");
                            }
                        }
                    },
                    new Action2() {
                        public void perform() {
                        }
                    },
                    new Action2() {
                        public void perform() {
                            // Each parsed part is copied to every side in its list, so for border
                            // a single 'solid' sets all four style sides.
                            for (BorderStyle style : sides.styleSets.borderStyle) {
                                for (Object sideAttr : styleSides) {
                                    result.addAttribute(sideAttr, style.getName());
                                }
                            }

                            for (LengthValue width : sides.styleSets.widthSet) {
                                for (Object sideAttr : widthSides) {
                                    result.addAttribute(sideAttr, width.toString());
                                }
                            }

                            for (BorderColorSpec colourSpec : sides.styleSets.colorSet) {
                                for (Object sideAttr : colorSides) {
                                    result.addAttribute(sideAttr, colourSpec.toString());
                                }
                            }
                        }
                    }
            );
        }

        return result;
    }

    /**
     * Applies the CSS one-to-four value rule. One value sets all sides. Two values give top/bottom
     * and then right/left. Three give top, then right/left, then bottom. Four give each side in
     * top, right, bottom, left order.
     */
    private static AttributeSet convertFourSides(final EditorStyleSheet docStyleSheet,
                                                 Object objectValue, final CSS.Attribute topAttr,
                                                 final CSS.Attribute rightAttr,
                                                 final CSS.Attribute bottomAttr,
                                                 final CSS.Attribute leftAttr) {
        final AttributeSet as;
        // A null value, an empty string or a value that is only whitespace gives an empty set.
        if (objectValue == null) {
            as = new AttributeSetImpl();
        } else {
            String sval;
            if ((sval = objectValue.toString()) != null && !sval.isEmpty()) {
                List<String> vals = Arrays.asList(whitespacePattern.split(sval));
                // Drops the empty strings that the split leaves for leading or repeated
                // whitespace, so ' 1px  2px' counts as two values.
                vals = Lists.filter(new Function<String, Boolean>() {
                    public Boolean apply(String s) {
                        return !s.isEmpty();
                    }
                }, vals);
                int size1 = vals.size();
                if (size1 == 0) {
                    return new AttributeSetImpl();
                }
                String val1 = vals.get(0);
                if (size1 == 1) {
                    return addFourSideAttributes(topAttr, rightAttr, bottomAttr, leftAttr, val1, val1, val1, val1, docStyleSheet);
                }

                String val2;
                if (size1 == 2) {
                    val2 = vals.get(1);
                    return addFourSideAttributes(topAttr, rightAttr, bottomAttr, leftAttr, val1, val2, val1, val2, docStyleSheet);
                }

                val2 = vals.get(1);
                String val3;
                if (size1 == 3) {
                    val3 = vals.get(2);
                    // Example: '1px 2px 3px' gives top 1px, right 2px, bottom 3px and left 2px.
                    return addFourSideAttributes(topAttr, rightAttr, bottomAttr, leftAttr, val1, val2, val3, val2, docStyleSheet);
                }

                val3 = vals.get(2);
                if (size1 >= 4) {
                    // Values after the fourth are ignored.
                    String val4 = vals.get(3);
                    return addFourSideAttributes(topAttr, rightAttr, bottomAttr, leftAttr, val1, val2, val3, val4, docStyleSheet);
                } else {
                    return new AttributeSetImpl();
                }
            } else {
                as = new AttributeSetImpl();
                return as;
            }
        }
        return as;
    }

    /**
     * Writes each side through addCSSAttribute in top, right, bottom, left order, so side values
     * take the same style sheet path as the generic branch of convertStyle.
     */
    private static AttributeSet addFourSideAttributes(final CSS.Attribute topAttr, final CSS.Attribute rightAttr, final CSS.Attribute bottomAttr, final CSS.Attribute leftAttr, String val1, String val2, String val3, String val4, final EditorStyleSheet docStyleSheet) {
        final AttributeSetImpl result = new AttributeSetImpl();
        docStyleSheet.addCSSAttribute(result, topAttr, val1);
        docStyleSheet.addCSSAttribute(result, rightAttr, val2);
        docStyleSheet.addCSSAttribute(result, bottomAttr, val3);
        docStyleSheet.addCSSAttribute(result, leftAttr, val4);
        return result;
    }
}
