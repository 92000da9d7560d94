/*
 * Single-value type for effect functions; INSTANCE, UNIT and unit name one object.
 */
package com.lorvoria.either;

public final class Unit {

    private Unit() {
    }

    public static final Unit INSTANCE = new Unit();

    public static final Unit UNIT = INSTANCE;

    public static final Unit unit = INSTANCE;

}
