package com.lorvoria.editlive.java2.editor.direction;

import java.awt.font.TextAttribute;
import java.util.Locale;

import com.lorvoria.either.Option2;

/**
 * The values of the HTML dir attribute, with the run direction that Java 2D gives each.
 */
public enum DirectionValue {
    LTR("ltr", TextAttribute.RUN_DIRECTION_LTR),
    RTL("rtl", TextAttribute.RUN_DIRECTION_RTL);

    public final String htmlValue;
    private final Boolean runDirection;

    DirectionValue(final String htmlValue, final Boolean runDirection) {
        this.htmlValue = htmlValue;
        this.runDirection = runDirection;
    }

    public Boolean getRunDirection() {
        return runDirection;
    }

    public boolean isRightToLeft() {
        return this == RTL;
    }

    /**
     * The value named by the attribute text, ignoring case and spaces; other text gives none.
     */
    public static Option2<DirectionValue> fromString(final String value) {
        if(value != null) {
            final String key = value.trim().toLowerCase(Locale.ENGLISH);
            for(final DirectionValue direction : values()) {
                if(direction.htmlValue.equals(key)) {
                    return Option2.some(direction);
                }
            }
        }
        return Option2.none();
    }

    /**
     * Like fromString, with left to right for a missing or unknown value.
     */
    public static DirectionValue parse(final String value) {
        return fromString(value).orValue(LTR);
    }
}
