/*
 * Maps a string to a constant of a given enum by upper-casing it and matching the constant name,
 * falling back to a supplied default for null or unknown text; create binds the enum class and
 * default into an Interpreter.
 */
package com.lorvoria.editlive.applets.interpreters;

public final class EnumInterpreter {

    public <T extends Enum<T>> Interpreter<T> create(final Class<T> enumType, final T theDefault) {
        return new Interpreter<T>() {
            public T resolve(String s) {
                return EnumInterpreter.this.resolve(enumType, s, theDefault);
            }

            public boolean exists(String s) {
                return EnumInterpreter.this.exists(enumType, s);
            }
        };
    }

    private <T extends Enum<T>> T fromString(Class<T> enumType, String s) {
        return Enum.valueOf(enumType, s.toUpperCase());
    }

    public <T extends Enum<T>> T resolve(Class<T> enumType, String s, T theDefault) {
        // The null check must come first because lookup calls toUpperCase on s.
        return (s == null) ? theDefault : lookup(enumType, s, theDefault);
    }

    public <T extends Enum<T>> T lookup(Class<T> enumType, String s, T theDefault) {
        String l = s.toUpperCase();
        // For example "tab" is tried as "TAB"; an IllegalArgumentException from Enum.valueOf for
        // an unmatched name is caught in exists and becomes false, so the default is returned
        // instead.
        return exists(enumType, l) ? Enum.valueOf(enumType, l) : theDefault;
    }

    public <T extends Enum<T>> boolean exists(Class<T> enumType, String s) {
        try {
            fromString(enumType, s);
            return true;
        } catch (java.lang.IllegalArgumentException e) {
            return false;
        }
    }

}
