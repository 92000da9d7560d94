package com.lorvoria.editlive.util.core;

import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.LorvoriaStyleSheet;
import com.lorvoria.editlive.java2.editor.css.ELengthValue;

import java.net.URL;

import javax.swing.text.View;
import javax.swing.text.html.CSS;

public class CSSUtils {

    private CSSUtils() {}

    /**
     * Removes units from a css value. For example, converts "2em" into "2".
     *
     * @param value The css value to strip the unit from
     * @return The string without the unit
     */
    public static String removeUnit(String value) {

        // Stops at the first character that is not a digit, point or minus sign. So "2.5em" gives
        // "2.5", "-3px" gives "-3" and "em" gives "". A value with no unit comes back unchanged.
        int numberEnd = -1;
        for (int i = 0; i < value.length(); i++) {

            char c = value.charAt(i);
            if (!Character.isDigit(c) && c != '.' && c != '-') {
                numberEnd = i;
                break;
            }
        }

        return numberEnd >= 0 ? value.substring(0, numberEnd) : value;
    }

    public static String updateURLValue(URL base, String value) {
        String urlText = extractURLValue(value);
        // Values with no url(...) expression, and url(none), are returned unchanged.
        if (urlText == null || urlText.equals("none")) {
            return value;
        }

        URL url = URLUtils.combineURL(base, urlText);
        if (url != null) {
            // The unquoted inner text is what gets replaced. If combineURL returns null, value is
            // returned unchanged.
            return StringUtils.replaceAll(urlText, url.toString(), value);
        }
        return value;
    }

    /**  
     * Get the URL string from a url(...) expression.
     *
     * @param value The full css url expression
     * @return the inner URL value of the expression or null if nothing
     * is found.  The value is unquoted.
     */
    public static String extractURLValue(String value) {
        final String URL_START = "url(";
        String urlText = null;
        int openUrl = value.indexOf(URL_START);
        // If "url(" is absent, openUrl is -1 and this search starts from the beginning. The check
        // below then rejects the result.
        int closeUrl = value.indexOf(')', openUrl);
        if (openUrl > -1 && closeUrl > openUrl) {
            openUrl += URL_START.length();
            // The first ')' ends the text, and spaces inside are kept. For example, url( a.gif )
            // gives " a.gif ".
            urlText = value.substring(openUrl, closeUrl);
            
            // At most one quote is stripped from each end, and the two need not match. For
            // example, url('a.gif") gives a.gif.
            if (urlText.startsWith("\"") || urlText.startsWith("'")) {
                urlText = urlText.substring(1);
            }

            if (urlText.endsWith("\"") || urlText.endsWith("'")) {
                urlText = urlText.substring(0, urlText.length()-1);
            }
        }

        return urlText;
    }

    /** 
     * Render the given url string as a complete css url expression
     * ex. <code>renderURLValue("small.gif")</code> would return
     * 'url(small.gif)'.
     *
     * @param value the string value of a css url.  
     * @return A complete url expression for the given string value, quoted if it contains a space
     */
    public static String renderURLValue(String value) {
        String urlText = extractURLValue(value);
        // Accepts either a full url(...) expression or a bare URL. A full expression is unwrapped
        // first so it is not wrapped twice.
        urlText = (urlText == null) ? value : urlText;

        // Only a space triggers quoting. For example, "my pic.gif" gives url("my pic.gif").
        if(urlText.indexOf(' ') >= 0) {
            urlText = '"' + urlText + '"';
        }

        return "url(" + urlText + ')';
    }


    /**
     * Get the complete styles (by looking at internal styleSheet).
     */
    public static String getCompleteStyles(LorvoriaHTMLDocument eDoc) {
        StringBuffer buf = new StringBuffer();

        LorvoriaStyleSheet lorvoriaStyleSheet = (LorvoriaStyleSheet)eDoc.getStyleSheet();                    
        lorvoriaStyleSheet.writeStyles(buf, "", false, false, false, "", true); 

        // The style wrapper is stripped only when the buffer contains a style tag.
        if(buf.indexOf("<style") > -1) {
            removeStyleTags(buf);
        }
        
        return buf.toString();
    }

    /**
     * Deletes fixed character counts. It relies on the buffer starting with exactly that opening
     * tag and ending with the closing tag; otherwise the wrong characters are removed.
     */
    private static void removeStyleTags(StringBuffer buf) {               
        // strip the leading <style type="text/css"> (23 characters)
        buf.delete(0, 23);
        int length = buf.length();
        // strip the trailing </style> (8 characters)
        buf.delete(length - 8, length);
    }


    public static URL getURL(URL base, String cssString) {
        if (cssString == null) {
            return null;
        }
        String url = extractURLValue(cssString);
        // A string with no url(...) expression is treated as the URL text itself.
        url = (url == null)? cssString : url;
        return URLUtils.combineURL(base, url);
    }

    public static URL getImportURL(URL styleBase, String  importString) {
        updateURLValue(styleBase, importString);
        return getURL(styleBase, importString);
    }

    /**
     * Find the layout width specified in the css.
     *
     * @param view the view whose attributes are inspected
     * @return -1 if not present.
     */
    public static float getCssWidth(View view) {
        float cssWidth = -1;
        // Returns -1 only when the view has no CSS width attribute. Otherwise it returns the
        // number ELengthValue parses from it.
        Object attribute = view.getAttributes().getAttribute(CSS.Attribute.WIDTH);
        
        if (attribute != null) {
            cssWidth = ELengthValue.parseCSSValue(attribute).getValue();
        }

        return cssWidth;
    }

}
