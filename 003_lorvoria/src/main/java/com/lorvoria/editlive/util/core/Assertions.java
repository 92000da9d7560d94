package com.lorvoria.editlive.util.core;

/**
 * Argument checks that fail at once rather than later.
 */
public final class Assertions
{
    private Assertions()
    {
    }

    /**
     * Throws IllegalArgumentException for a null value.
     */
    public static <T> T notNull(T value)
    {
        if (value == null)
        {
            throw new IllegalArgumentException("A value was null");
        }
        return value;
    }

    public static <T> T assertNotNull(T value)
    {
        return notNull(value);
    }
}
