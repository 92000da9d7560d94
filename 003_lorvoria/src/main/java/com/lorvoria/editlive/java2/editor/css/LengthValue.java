package com.lorvoria.editlive.java2.editor.css;

/**
 * A CSS or HTML length such as "12px", "50%", "3" or "auto". An absolute length keeps its number
 * as given, whatever the unit; a percentage keeps a fraction from 0 to 1. Text with no number
 * ("auto", "inherit", "") is unset.
 */
public final class LengthValue
{
    private final float value;
    private final boolean percent;
    private final boolean unset;
    private final boolean auto;

    private LengthValue(float value, boolean percent, boolean unset, boolean auto)
    {
        this.value = value;
        this.percent = percent;
        this.unset = unset;
        this.auto = auto;
    }

    /**
     * Null gives null; any other value is read from its text.
     */
    public static LengthValue parse(Object value)
    {
        return value == null ? null : parse(value.toString());
    }

    public static LengthValue parse(String text)
    {
        if (text == null) return null;
        String t = text.trim().toLowerCase();
        boolean isPercent = t.endsWith("%");
        int end = 0;
        while (end < t.length() && (Character.isDigit(t.charAt(end)) || t.charAt(end) == '.' || (end == 0 && (t.charAt(0) == '-' || t.charAt(0) == '+'))))
        {
            end++;
        }
        float number;
        try
        {
            number = Float.parseFloat(t.substring(0, end));
        }
        catch (NumberFormatException e)
        {
            return new LengthValue(0, false, true, "auto".equals(t));
        }
        return isPercent ? new LengthValue(number / 100f, true, false, false) : new LengthValue(number, false, false, false);
    }

    public static LengthValue from(Object value)
    {
        return parse(value);
    }

    public static LengthValue fromAttribute(Object value)
    {
        return parse(value);
    }

    public static LengthValue fromString(String value)
    {
        return parse(value);
    }

    /**
     * The absolute length; a percentage resolves against 0, so it gives 0.
     */
    public float getValue()
    {
        return resolve(0f);
    }

    public float getLength()
    {
        return getValue();
    }

    /**
     * A percentage of the parent length, or the absolute length itself. 50% of 200 is 100.
     */
    public float resolve(float parent)
    {
        return percent ? value * parent : value;
    }

    public boolean isPercentage()
    {
        return percent;
    }

    public boolean isPercent()
    {
        return percent;
    }

    public boolean isAuto()
    {
        return auto;
    }

    public boolean isUnset()
    {
        return unset;
    }

    public boolean isDefined()
    {
        return !unset;
    }

    /**
     * The sum with another length of the same kind; an unreadable length or one of the other kind
     * leaves this one as it is.
     */
    public LengthValue add(Object other)
    {
        LengthValue o = parse(other);
        if (o == null || o.unset || unset || o.percent != percent) return this;
        return new LengthValue(value + o.value, percent, false, false);
    }

    @Override
    public String toString()
    {
        if (unset) return auto ? "auto" : "";
        return percent ? (value * 100f) + "%" : String.valueOf(value);
    }
}
