package com.lorvoria.editlive.util.core;

import com.lorvoria.editlive.java2.editor.css.CssLength;
import com.lorvoria.functional.Lists;
import com.lorvoria.text.StringUtils;

import java.net.URL;
import java.util.List;

import javax.swing.text.View;
import javax.swing.text.html.CSS;

public final class CssUrls {
    /** Returns the CSS url with its URL resolved using the given base.<p>
      * CSS urls look like "url(http://www.site.example)" or "url('http://www.site.example')".<p>
      * Returns <code>cssUrl</code> unchanged if it contains no url, the url is 'none',
      * or the url can't be resolved.
      * @param base the base URL
      * @param cssUrl the CSS URL
      * @return the resolved url
      */
    public static String rewriteCssUrl(URL base, String cssUrl) {
        String extracted = extractUrl(cssUrl);
        if (extracted != null && !"none".equals(extracted)) {
            URL url = UrlUtils.resolveUrl(base, extracted);
            if (url != null) {
                // Swaps every occurrence of the extracted text, keeping "url(", the quotes and ")"
                // around it.
                return StringUtils.replaceAll(cssUrl, extracted, url.toString());
            }
        }
        return cssUrl;
   }

    public static String extractUrl(String cssUrl) {
        String url = null;
        // Without "url(", i1 is -1 and the ')' search starts at 0. The i1 >= 0 check rejects that
        // case.
        int i1 = cssUrl.indexOf("url(");
        int i2 = cssUrl.indexOf(')', i1);

        if (i1 >=0 && i2 > i1) {
            url = cssUrl.substring(i1 + 4, i2);

            // One leading and one trailing quote are stripped independently, so mismatched quotes
            // go too. Whitespace inside the parentheses is kept. For example, "url('a.png')" gives
            // a.png.
            if (url.startsWith("\"") || url.startsWith("'"))
                url = url.substring(1);
            if (url.endsWith("\"") || url.endsWith("'"))
                url = url.substring(0, url.length() - 1);
        }

        return url;
    }

    /**
     * A null cssUrl gives null. A value without url(...) is resolved as a plain URL string.
     */
    public static URL resolveUrl(final URL base, String cssUrl) {
        final URL result;
        if (cssUrl == null)
            result = null;
        else {
            final String extractedUrl = extractUrl(cssUrl);

            result = UrlUtils.resolveUrl(base, extractedUrl != null ? extractedUrl : cssUrl);
        }
        return result;
    }

    /** Returns the URL for the CSS url, resolved against the given base.
      * @param base the base URL
      * @param cssUrl the url to parse (CSS form)
      */
    public static URL resolveUrlChecked(URL base, String cssUrl) {
        rewriteCssUrl(base, cssUrl);
        return resolveUrl(base, cssUrl);
    }

    /**
     * Get the value of the css width attribute if it exists.
     *
     * @param view the element to get the css width value for, typically an IMG element view
     * @return the css width value
     */
    public static float getCssWidth(View view) {
        // -1 means there is no view or no CSS width attribute.
        if (view == null) {
            return -1;
        }
        Object cssWidth = view.getAttributes().getAttribute(CSS.Attribute.WIDTH);
        return cssWidth == null ? -1 : CssLength.parse(cssWidth).getValue();
    }

    public static List<String> cssKeywords() {
        return Lists.listOf("none", "inherit", "initial");
    }

    /**
     * Empty strings and the keywords none, inherit and initial are returned unchanged. Otherwise
     * "url(" and ")" are added where missing, so "a.png" becomes "url(a.png)".
     */
    public static String wrapCssUrl(final String cssKeywordOrUrl) {
        if (cssKeywordOrUrl.isEmpty() || cssKeywords().contains(cssKeywordOrUrl)) return cssKeywordOrUrl;
        final String start = "url(";
        return StringUtils.appendIfMissing(cssKeywordOrUrl.startsWith(start) ? cssKeywordOrUrl : start + cssKeywordOrUrl, ")");
    }
}
