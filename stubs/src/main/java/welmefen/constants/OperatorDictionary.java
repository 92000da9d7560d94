/*
 * Stand-in for part of the equation layout/paint/edit engine, which is not rebuilt (see README).
 */
package welmefen.constants;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Tells whether a character is an operator (goes in mo): math symbols, punctuation,
 * brackets and dashes, the arrow and operator blocks, and the operators a dictionary
 * file lists (the first word of each line).
 */
public class OperatorDictionary {
    private static final Hashtable extra = new Hashtable();

    public static boolean isOperator(String op) {
        if (op == null || op.length() == 0) return false;
        if (extra.containsKey(op)) return true;
        if (op.length() > 1) return false;
        char c = op.charAt(0);
        int t = Character.getType(c);
        return t == Character.MATH_SYMBOL || t == Character.DASH_PUNCTUATION
            || t == Character.START_PUNCTUATION || t == Character.END_PUNCTUATION
            || t == Character.OTHER_PUNCTUATION || (c >= '\u2190' && c <= '\u22FF')
            || (c >= '\u27C0' && c <= '\u2AFF');
    }

    public static void setOpDictFile(String path) {
        try {
            BufferedReader r = new BufferedReader(new FileReader(path));
            for (String line = r.readLine(); line != null; line = r.readLine()) {
                line = line.trim();
                if (line.length() > 0 && !line.startsWith("#"))
                    extra.put(line.split("\\s+")[0], Boolean.TRUE);
            }
            r.close();
        } catch (IOException e) {
            System.err.println("Operator dictionary " + path + " could not be read: " + e.getMessage());
        }
    }
}
