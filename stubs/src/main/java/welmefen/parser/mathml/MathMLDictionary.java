/*
 * Stand-in for part of the equation engine's MathML parsing, which is not rebuilt (see README).
 * It parses with the JDK's XML parser and builds the element tree (Box) of the equation.
 */
package welmefen.parser.mathml;

import java.util.Hashtable;

/** The keys of the MathML element names. */
public class MathMLDictionary {
    private static final Hashtable keys = new Hashtable();
    static {
        // The token elements, whose text the source view keeps on the line of their tags.
        put("mi", 2);
        put("mn", 3);
        put("mo", 4);
        put("mtext", 6);
        put("ms", 169);
        put("mglyph", 170);
        put("annotation", 250);
        String[] others = { "math", "mrow", "mfrac", "msqrt", "mroot", "mstyle", "merror", "mpadded",
            "mphantom", "mfenced", "menclose", "msub", "msup", "msubsup", "munder", "mover",
            "munderover", "mmultiscripts", "mtable", "mtr", "mtd", "mlabeledtr", "maction", "mspace",
            "semantics", "annotation-xml", "none", "mprescripts" };
        for (int i = 0; i < others.length; i++)
            put(others[i], 10 + i);
    }

    private static void put(String name, int key) {
        keys.put(name, new Short((short) key));
    }

    /** @return the key of an element name, or -1 */
    public static short getAnyKeyword(String name) {
        Short k = (Short) keys.get(name);
        return k == null ? -1 : k.shortValue();
    }
}
