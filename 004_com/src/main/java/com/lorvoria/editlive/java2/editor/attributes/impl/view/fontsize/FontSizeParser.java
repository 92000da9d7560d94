/*
 * Turns a CSS or HTML font size value into a double, resolving relative sizes against the parent
 * set's size and falling back to a default shared by all instances. parseFontSize chooses a branch
 * by the value's suffix: pt, px, percent and em/ex come first, then named keywords, then a bare
 * number or, under a font tag, an HTML size from 1 to 7. Percent, em, ex, larger and smaller all
 * read the reference size from the resolve parent of sourceSet through getReferenceFontSize. Any
 * NumberFormatException during parsing yields defaultFontSize, which the first constructor sets
 * before any parsing result relies on it.
 */
package com.lorvoria.editlive.java2.editor.attributes.impl.view.fontsize;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.LorvoriaStyleSheet;
import com.lorvoria.editlive.java2.editor.attributes.impl.view.ViewAttributeSet;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.text.html.CSS;

/**
 * Provides functionality that parses the fontsize attribute
 */
public class FontSizeParser {

    /** Logger */
    private static final Log log = LogFactory.getLog(FontSizeParser.class);

    private final ViewAttributeSet sourceSet;

    /**
     * Shared by every instance; -1 marks it unset, so the first constructor to run fills it and
     * later ones leave it alone.
     */
    static double defaultFontSize = -1;

    /** Static variables setting up the homogenised values for the various font sizes */
    private static final double XX_SMALL = 9D;
    private static final double X_SMALL = 10D;
    private static final double SMALL = 13D;
    private static final double MEDIUM = 16D;
    private static final double LARGE = 18D;
    private static final double X_LARGE = 24D;
    private static final double XX_LARGE = 32D;

    /**
     * Keyword sizes; buildDynamicSizeMap copies this map on each call, so the unmodifiable base is
     * never changed.
     */
    private static final Map baseSizeMap = Collections.unmodifiableMap(new HashMap() {
        private static final long serialVersionUID = -6491994333674411607L;

        {
            put("xx-small", Double.valueOf(XX_SMALL));
            put("x-small", Double.valueOf(X_SMALL));
            put("small", Double.valueOf(SMALL));
            put("medium", Double.valueOf(MEDIUM));
            put("large", Double.valueOf(LARGE));
            put("x-large", Double.valueOf(X_LARGE));
            put("xx-large", Double.valueOf(XX_LARGE));
        }
    });

    /**
     * Each row is an upper bound and a factor: getScaledSize uses the first row whose bound
     * exceeds the reference size, and the last row for anything larger.
     */
    private static final double[][] SMALLER_SCALING =
    {
        { 11, 0.86 },
        { 13, 0.81 },
        { 15, 0.76 },
        { 17, 0.81 },
        { 21, 0.84 },
        { 24, 0.77 },
        { 25, 0.78 },
        { 40, 0.74 },
        { 50, 0.7 },
        { Double.MAX_VALUE, 0.66 }
    };

    /**
     * Same layout as SMALLER_SCALING; for example, a reference size of 16 falls in the row bounded
     * by 17 and becomes 17.6.
     */
    private static final double[][] LARGER_SCALING =
    {
        { 10, 1.1 },
        { 12, 1.2 },
        { 15 , 1.16 },
        { 17, 1.1 },
        { 18, 1.23 },
        { 20, 1.3 },
        { 21, 1.35 },
        { 26, 1.3 },
        { 28, 1.38 },
        { 31, 1.41 },
        { 32, 1.48 },
        { Double.MAX_VALUE, 1.5 }
    };

    /**
     * Ctor. This simply remembers the various pieces of fonting information.
     * @param sourceSet The AttributeSet that contains the attribute to be parsed
     * @param lorvoriaStyleSheet The LorvoriaStyleSheet holding the default font attributes.
     */
    public FontSizeParser(ViewAttributeSet sourceSet, LorvoriaStyleSheet lorvoriaStyleSheet) {
        this.sourceSet = sourceSet;
        // This parse runs while defaultFontSize is still -1, so a value that fails to parse leaves
        // it negative and the next constructor tries again.
        if (defaultFontSize < 0) {
            defaultFontSize = parseFontSize(lorvoriaStyleSheet.getDefaultFontSize());
        }
    }

    /**
     * @param coreSize The fontsize value
     * @return The parsed font size, or the default font size if none is given.
     */
    public double parseFontSizeOrDefault(Object coreSize) {
        // A null value returns defaultFontSize directly, unlike parseFontSize, which treats null
        // as 12pt.
        return coreSize == null
                ? defaultFontSize
                : parseFontSize(coreSize);
    }

    /**
     * Parses the fontsize attribute into its internal double representation.
     * @param oSize is the literal things taken from the style sheet.  This should NOT be converted to inches at this point.
     * @return The double value that represents the attributes value
     */
    public double parseFontSize(Object oSize) {
        // Null becomes "12pt", which the pt branch turns into 15.6; trimming and lower-casing let
        // " 12PT " pass the same suffix checks.
        String sSize = oSize == null
                ? "12pt"
                : oSize.toString().trim().toLowerCase();
        try {
            double fontSize;
            double iSize;
            if (sSize.endsWith("pt")) {
                iSize = Double.parseDouble(sSize.substring(0, sSize.length() - 2));
                // Points are scaled by 1.3 without rounding, so "10pt" gives 13.0.
                fontSize = (iSize * 1.3);
            } else if (sSize.endsWith("px")) {
                iSize = Double.parseDouble(sSize.substring(0, sSize.length() - 2));
                // Pixels are only rounded, so "13.6px" gives 14.
                fontSize = Math.round(iSize);
            } else if (sSize.endsWith("%")) {
                // "150%" becomes 1.5, and the result is 1.5 times the parent's size.
                iSize = Double.parseDouble(sSize.substring(0, sSize.length() - 1)) / 100;
                fontSize = calculatePercentageFontSize(iSize);
            } else if (sSize.endsWith("ex") || sSize.endsWith("em")) {
                // em and ex are both taken as multiples of the parent's size, so "2em" and "2ex"
                // give the same result.
                iSize = Double.parseDouble(sSize.substring(0, sSize.length() - 2));
                fontSize = calculatePercentageFontSize(iSize);
            } else {
                // The larger and smaller entries depend on the parent's size, so the map is
                // rebuilt on every call rather than cached.
                Map sizeMap = buildDynamicSizeMap();
                fontSize = sizeMap.containsKey(sSize)
                        ? ((Double) sizeMap.get(sSize)).doubleValue()
                        : legacySize(sSize);
            }
            return fontSize;
        } catch (NumberFormatException numberFormatException) {
            if (log.isDebugEnabled()) {
                log.debug(new StringBuffer().append("Invalid font size: ").
                        append(sSize).
                        append(".").
                        append("  ").
                        append("This style attribute will be ignored. ").toString());
            }
            // Catches a failure from any branch, including a bare non-numeric value outside a font
            // tag.
            return defaultFontSize;
        }
    }

    private Map buildDynamicSizeMap() {
        Map sizeMap = new HashMap(baseSizeMap);
        sizeMap.put("larger", Double.valueOf(getLarger()));
        sizeMap.put("smaller", Double.valueOf(getSmaller()));
        return sizeMap;
    }

    /**
     * Inside a font tag the value is an HTML size such as "3"; otherwise it must be a plain
     * number, and a bad one throws up to the handler in parseFontSize.
     */
    private double legacySize(String sSize) {
        return sourceSet.hasFontTag()
                ? getPointSize(sSize)
                : Double.parseDouble(sSize);
    }

    private double calculatePercentageFontSize(double iSize) {
        return getReferenceFontSize(CSS.Attribute.FONT_SIZE) * iSize;
    }

    /**
     * For the font size key the reference is the parent's size, or defaultFontSize when there is
     * no resolve parent; any other key reads the source set's own size.
     */
    public double getReferenceFontSize(Object key) {
        if (key == CSS.Attribute.FONT_SIZE) {
            ViewAttributeSet parent = (ViewAttributeSet) sourceSet.getResolveParent();
            return (parent != null)
                    ? parent.getFontSizeAsDouble()
                    : defaultFontSize;
        } else {
            double baseValue = sourceSet.getFontSizeAsDouble();
            return baseValue;
        }

    }

    private double getPointSize(String sSize) {
        double pointSize;
        try {
            pointSize = getPointSize(Integer.parseInt(sSize));
        } catch (NumberFormatException e) {
            if (log.isDebugEnabled()) {
                log.debug(new StringBuffer().append("Couldn't parse size: ").append(sSize).toString());
            }
            // Unlike the plain-number path, a bad HTML size is handled here and never reaches the
            // handler in parseFontSize.
            pointSize = defaultFontSize;
        }
        return pointSize;
    }

    /**
     * Values below 1 or above 7 are clamped first, so "0" gives 10 and "9" gives 47.
     */
    private double getPointSize(int iSize) {
        if (iSize < 1) {
            iSize = 1;
        } else if (iSize > 7) {
            iSize = 7;
        }

        switch (iSize) {
            case 1:
                return X_SMALL;
            case 2:
                return SMALL;
            case 3:
                return MEDIUM;
            case 4:
                return LARGE;
            case 5:
                return X_LARGE;
            case 6:
                return XX_LARGE;
            case 7:
                return XX_LARGE + (9 + 6);
        }
        return MEDIUM;
    }

    private double getSmaller() {
        return getScaledSize(SMALLER_SCALING);
    }

    private double getLarger() {
        return getScaledSize(LARGER_SCALING);
    }

    private double getScaledSize(final double[][] scales) {
        double baseSize = getReferenceFontSize(CSS.Attribute.FONT_SIZE);
        // The loop stops one row short, so the last row, whose bound is Double.MAX_VALUE, applies
        // after the loop as the catch-all; with SMALLER_SCALING a reference size of 16 stops at
        // the row bounded by 17 and gives 12.96.
        for (int i = 0; i < scales.length - 1; ++i) {
            double[] scale = scales[i];
            if (baseSize < scale[0]) {
                return baseSize * scale[1];
            }
        }
        return baseSize * scales[scales.length - 1][1];
    }
}
