/*
 * Turns a string into a Boolean, accepting only "true" or "false" in any letter case and otherwise
 * returning a fixed default; create wraps that default into an Interpreter.
 */
package com.lorvoria.editlive.applets.interpreters;

public final class BooleanInterpreter {

    public Interpreter<Boolean> create(final boolean theDefault) {
        return new Interpreter<Boolean>() {
            public Boolean resolve(String s) {
                return BooleanInterpreter.this.resolve(s, theDefault);
            }
        };
    }

    public final Interpreter<Boolean> defaultToTrue = create(true);
    public final Interpreter<Boolean> defaultToFalse = create(false);

    public Boolean resolve(String s, boolean theDefault) {
        // Null or any other text, such as "yes" or "", yields theDefault; "TRUE" passes the check
        // and lookup lowercases it, giving true.
        return (s == null || !isBooleanString(s)) ? theDefault : lookup(s);
    }

    private Boolean lookup(String s) {
        return Boolean.valueOf(s.toLowerCase());
    }

    private boolean isBooleanString(String s) {
        String u = s.toUpperCase();
        return u.equals("FALSE") || u.equals("TRUE");
    }

}
