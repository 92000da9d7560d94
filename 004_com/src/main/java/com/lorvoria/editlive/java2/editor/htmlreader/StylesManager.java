/*
 * Keeps alternate style sheet URLs by title and imports into the wrapped StyleSheet the one whose
 * title matches the default style name, whether the default is set before or after that sheet is
 * added.
 */
package com.lorvoria.editlive.java2.editor.htmlreader;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.text.html.StyleSheet;

public class StylesManager {

    private final StyleSheet _styleSheet;
    private String _defaultStyleName;
    private final Map _alternateStyles;

    public StylesManager(final StyleSheet styleSheet){
        _styleSheet = styleSheet;
        _alternateStyles = new HashMap();
    }

    public void importStyleSheet(final URL stylePath) {
        if (stylePath != null) {
            _styleSheet.importStyleSheet(stylePath);
        }
    }

    public void setDefaultStyle(final String title) {
        _defaultStyleName = title;
        // Covers the case where the matching alternate sheet was added first; a null URL stored
        // for that title is skipped by importStyleSheet.
        if (_alternateStyles.containsKey(_defaultStyleName)) {
            importStyleSheet((URL)_alternateStyles.get(_defaultStyleName));
        }
    }

    public void addAlternateStyleSheet(final String title, final URL stylePath) {
        _alternateStyles.put(title, stylePath); // keep record of alt. style sheets.
        if (title.equals(_defaultStyleName)) {
            importStyleSheet(stylePath);
        }
    }
}
