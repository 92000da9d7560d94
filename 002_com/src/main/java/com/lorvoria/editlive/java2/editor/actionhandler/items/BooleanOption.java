/*
 * Maps a three-way setting onto an optional boolean: TRUE and FALSE wrap a present value, while
 * AUTO holds an empty Option2.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.items;

import com.lorvoria.either.Option2;

public enum BooleanOption
{
    TRUE(Option2.some(true)),
    FALSE(Option2.some(false)), 
    AUTO(Option2.<Boolean>none()), ;

    private final Option2<Boolean> value;

    BooleanOption(Option2<Boolean> value)
    {
        this.value = value;
    }

    public final Option2<Boolean> getOption()
    {
        return value;
    }
}
