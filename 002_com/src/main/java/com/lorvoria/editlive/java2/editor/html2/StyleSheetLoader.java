package com.lorvoria.editlive.java2.editor.html2;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.text.html.StyleSheet;

/**
 * Maintains a list of style sheets reachable by style key, importing 
 * the style sheet bound to the currently selected key.
 */
public final class StyleSheetLoader {
    
    private final StyleSheet styleSheet;
    /**
     * A later registration for the same key replaces the earlier URL.
     */
    private final Map<String, URL> sheetsByKey = new HashMap<String, URL>(0);
    private String currentKey;
    
    /**
     * Constructor.
     * 
     * @param styleSheet The style sheet which will deal with the style sheet 
     *  URLs loaded during parsing.
     */
    public StyleSheetLoader(final StyleSheet styleSheet) {
        this.styleSheet = styleSheet;
    }
    
    /**
     * Import a style sheet from a location.
     * 
     * @param sheet The URL from which to extract the style sheet.
     */
    public final void importSheet(final URL sheet) {
        // A null URL is ignored, so selecting a key bound to null imports nothing.
        if (sheet != null) {
            styleSheet.importStyleSheet(sheet);
        }
    }

    /**
     * Note a new style key which is now in effect.
     * 
     * Only the most recent style key is active. If a style sheet is already
     * bound to the supplied style key, it will be loaded; if no style sheet
     * is bound to the supplied style key, no style sheet will be loaded.
     * 
     * @param key A meaningful application-defined key.
     */
    public final void selectKey(final String key) {
        // A key may be selected before its sheet is registered, and registerSheet then imports it.
        // Reselecting a key imports its sheet again.
        currentKey = key;
        if (sheetsByKey.containsKey(currentKey)) {
            importSheet(sheetsByKey.get(currentKey));
        }
    }

    /**
     * Bind a key to a style sheet, and import the style sheet immediately
     * if the key is the current key.
     * 
     * @param key The key for which the style sheet URL should be loaded.
     * @param sheet The URL at which the style sheet is located.
     */
    public final void registerSheet(final String key, final URL sheet) {
        sheetsByKey.put(key, sheet);
        // key must not be null here. A null currentKey matches no key.
        if (key.equals(currentKey)) {
            importSheet(sheet);
        }
    }
}
