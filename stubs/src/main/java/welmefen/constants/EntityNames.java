/*
 * Stand-in for part of the equation layout/paint/edit engine, which is not rebuilt (see README).
 */
package welmefen.constants;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The MathML character entity names. They are read from the MathML entity sets that
 * JEuclid ships; the first name read for a character is its preferred name.
 */
public class EntityNames {
    private static final String DIR = "/net/sourceforge/jeuclid/mathml.1.0.1/";
    private static final String[] SETS = { "isogrk3", "isogrk1", "isogrk2", "isogrk4", "isonum", "isopub",
        "isotech", "isoamsa", "isoamsb", "isoamsc", "isoamsn", "isoamso", "isoamsr", "isobox", "isodia",
        "isolat1", "isolat2", "isocyr1", "isocyr2", "isomfrk", "isomopf", "isomscr", "mmlextra", "mmlalias" };
    private static final Pattern ENTITY = Pattern.compile("<!ENTITY\\s+(\\w+)\\s+\"&#(x?)([0-9A-Fa-f]+);\"");

    private static Hashtable byName;
    private static Hashtable byChar;
    private static Vector names;

    private static synchronized void load() {
        if (byName != null) return;
        byName = new Hashtable();
        byChar = new Hashtable();
        names = new Vector();
        for (int i = 0; i < SETS.length; i++) {
            InputStream in = EntityNames.class.getResourceAsStream(DIR + SETS[i] + ".ent");
            if (in == null) continue;
            try {
                BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                for (String line = r.readLine(); line != null; line = r.readLine()) {
                    Matcher m = ENTITY.matcher(line);
                    if (!m.find()) continue;
                    int code = Integer.parseInt(m.group(3), m.group(2).length() > 0 ? 16 : 10);
                    if (code > 0xFFFF || byName.containsKey(m.group(1))) continue;
                    Character c = new Character((char) code);
                    byName.put(m.group(1), c);
                    names.addElement(m.group(1));
                    if (!byChar.containsKey(c)) byChar.put(c, m.group(1));
                }
                r.close();
            } catch (java.io.IOException e) {
                System.err.println("Entity set " + SETS[i] + " could not be read: " + e.getMessage());
            }
        }
    }

    /** @return the character of an entity name, or U+FFFD when the name is unknown */
    public static char get(String name) {
        load();
        Character c = (Character) byName.get(name);
        return c == null ? '\ufffd' : c.charValue();
    }

    /** @return the preferred entity name of a character, or null */
    public static String getPreferredName(char c) {
        load();
        return (String) byChar.get(new Character(c));
    }

    public static Vector getEntityNames() {
        load();
        return names;
    }
}
