/*
 * Builds the text of a script function call, joining the arguments as single-quoted literals
 * separated by commas with no spaces.
 */
package com.lorvoria.editlive.java2.editor.script;

/**
 * Writes a call of a page script function: the function name and its arguments as JavaScript
 * string literals, for example fn('a','it\'s').
 */
public final class ScriptCallFormatter {

    private ScriptCallFormatter() {
    }

    public static String format(final String function, final String... arguments) {
        final StringBuilder call = new StringBuilder(function).append('(');
        // A null argument array gives an empty call such as fn().
        for(int i = 0; arguments != null && i < arguments.length; i++) {
            if(i > 0) {
                call.append(',');
            }
            call.append(quote(arguments[i]));
        }
        return call.append(')').toString();
    }

    private static String quote(final String value) {
        // A null argument becomes the bare literal null, not a quoted string.
        if(value == null) {
            return "null";
        }
        final StringBuilder quoted = new StringBuilder("'");
        for(final char c : value.toCharArray()) {
            // Quotes and backslashes are escaped so the literal cannot close early, and line
            // breaks become \n and \r because a literal may not span lines; for example, a\b is
            // written as 'a\\b'.
            switch(c) {
                case '\'': quoted.append("\\'"); break;
                case '\\': quoted.append("\\\\"); break;
                case '\n': quoted.append("\\n"); break;
                case '\r': quoted.append("\\r"); break;
                default: quoted.append(c);
            }
        }
        return quoted.append('\'').toString();
    }
}
