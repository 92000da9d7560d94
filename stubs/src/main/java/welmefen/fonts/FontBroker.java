/*
 * Stand-in for the font broker of the equation engine (not rebuilt; see README).
 * It keeps the settings that the callers give (font mapping file, font model,
 * antialiasing) and hands out AWT fonts by key; the glyph layout itself is done by JEuclid.
 */
package welmefen.fonts;

import java.awt.Font;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

public class FontBroker {
    private static final Properties mapping = new Properties();
    private static final Hashtable<String, Font> fonts = new Hashtable<String, Font>();
    private static final Hashtable<Character, ExtendedChar> registered = new Hashtable<Character, ExtendedChar>();
    private static int fontModel = 0;
    private static boolean antialiasing = true;

    /**
     * Reads a mapping of characters (hex code) to font families, e.g. {@code 2192=Lucida Sans}.
     */
    public static void setFontMappingFile(String file) {
        mapping.clear();
        if (file == null || !new java.io.File(file).isFile())
            return;
        try {
            InputStream in = new FileInputStream(file);
            try {
                mapping.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            System.err.println("Font mapping file " + file + " could not be read: " + e.getMessage());
        }
    }

    public static void setFontModel(int model) {
        fontModel = model;
    }

    public static void setAntialiasingEnabled(boolean enabled) {
        antialiasing = enabled;
    }

    public static boolean isAntialiasingEnabled() {
        return antialiasing;
    }

    /** @return the family the mapping file names for the character, or null */
    public static String getFontFamily(char c) {
        return mapping.getProperty(Integer.toHexString(c).toUpperCase(), mapping.getProperty(Integer.toHexString(c)));
    }

    /** @return the font of a key of the form family-pSIZE-sSTYLE */
    public static Font getFontByKey(String key) {
        Font f = fonts.get(key);
        if (f == null) {
            int s = key.lastIndexOf("-s");
            int p = key.lastIndexOf("-p", s);
            f = new Font(key.substring(0, p), Integer.parseInt(key.substring(s + 2)),
                    Integer.parseInt(key.substring(p + 2, s)));
            fonts.put(key, f);
        }
        return f;
    }

    public static boolean isCharDisplayable(Font f, char c) {
        return f != null && f.canDisplay(c);
    }

    public static void register(ExtendedChar ec) {
        register(ec, 0);
    }

    public static void register(ExtendedChar ec, int reg) {
        registered.put(new Character(ec.getChar()), ec);
    }
}
