/*
 * Copies a background-position value made by Swing's CSS support into a plain object with getters.
 * A static initializer finds the nested class of javax.swing.text.html.CSS whose name ends in
 * "BackgroundPosition" and opens its horizontalPosition, verticalPosition and relative fields by
 * reflection. parseCSSValue reads those three fields from a value of exactly that class. The
 * relative field is a bit set that the four is...Relative methods decode.
 */
package com.lorvoria.editlive.java2.editor.css;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.lang.reflect.Field;

import javax.swing.text.html.CSS;

public class EBackgroundPosition {

    private static final Log log = LogFactory.getLog(EBackgroundPosition.class);
    private static final Class BACKGROUND_POSITION_CLASS;
    private static final Field H_POSITION_FIELD;
    private static final Field V_POSITION_FIELD;
    private static final Field RELATIVE_FIELD;

    private float hPosition;
    private float vPosition;
    /**
     * Bit flags: 1 means horizontal relative to size, 2 horizontal relative to font size, 4
     * vertical relative to size, 8 vertical relative to font size.
     */
    private short relative;

    static {
        Class backgroundPositionClass = null;
        Field hPositionField = null;
        Field vPositionField = null;
        Field relativeField = null;
        try {
            final Class[] classes = CSS.class.getDeclaredClasses();
            for (Class aClass : classes) {
                if (aClass.getName().endsWith("BackgroundPosition")) {
                    backgroundPositionClass = aClass;
                    break;
                }
            }
            assert backgroundPositionClass != null;
            hPositionField = backgroundPositionClass.getDeclaredField("horizontalPosition");
            hPositionField.setAccessible(true);
            vPositionField = backgroundPositionClass.getDeclaredField("verticalPosition");
            vPositionField.setAccessible(true);
            relativeField = backgroundPositionClass.getDeclaredField("relative");
            relativeField.setAccessible(true);
        } catch (Exception e) {
            log.error("Failed to get CSS.LengthValue class.", e);
        }
        BACKGROUND_POSITION_CLASS = backgroundPositionClass;
        H_POSITION_FIELD = hPositionField;
        V_POSITION_FIELD = vPositionField;
        RELATIVE_FIELD = relativeField;
    }

    private EBackgroundPosition() {
        // instances are only created by parseCSSValue
    }

    public static EBackgroundPosition parseCSSValue(Object value) {
        if (value == null) {
            return null;
        }
        // Exact class match, so subclasses do not pass. If the lookup failed the constant is null,
        // and no non-null value's class equals null.
        if (value.getClass() == BACKGROUND_POSITION_CLASS) {
            try {
                final EBackgroundPosition pos = new EBackgroundPosition();
                pos.hPosition = H_POSITION_FIELD.getFloat(value);
                pos.vPosition = V_POSITION_FIELD.getFloat(value);
                pos.relative = RELATIVE_FIELD.getShort(value);
                return pos;
            } catch (Exception e) {
                log.debug("Failed to use reflection to get length value.", e);
                // fall through to error logging
            }
        }
        // Reached for any other type and after a reflection failure; the caller gets null, as for
        // null input, but here an error is logged.
        log.error("Unknown type for background position.");
        return null;
    }

    public float getHorizontalPosition() {
        return this.hPosition;
    }

    public float getVerticalPosition() {
        return this.vPosition;
    }

    /**
     * For example, relative 5 (binary 0101) means both positions are relative to size and neither
     * is relative to font size.
     */
    public boolean isHorizontalPositionRelativeToSize() {
        return (this.relative & 1) == 1;
    }

    public boolean isHorizontalPositionRelativeToFontSize() {
        return (this.relative & 2) == 2;
    }

    public boolean isVerticalPositionRelativeToSize() {
        return (this.relative & 4) == 4;
    }

    public boolean isVerticalPositionRelativeToFontSize() {
        return (this.relative & 8) == 8;
    }
}
