/*
 * Loads the bundled default.css into a new editor style sheet, and reads the absolute font size
 * from a style sheet's body rule; the class only offers these two static helpers and cannot be
 * instantiated.
 */
package com.lorvoria.editlive.java2.editor.style;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.EditorStyleSheet;
import com.lorvoria.editlive.java2.editor.css.FontSizes;
import com.lorvoria.editlive.util.core.Assertions;
import com.lorvoria.functional.data.Failures;
import com.lorvoria.functional.Functions;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.swing.text.Style;
import javax.swing.text.html.CSS;
import javax.swing.text.html.StyleSheet;

public final class DefaultStyles
{
    private static final Log log = LogFactory.getLog(DefaultStyles.class);


    private DefaultStyles() {}

    /**
     * The reader is closed in the finally block whether or not rule loading succeeds. Any
     * Throwable is logged and rethrown wrapped in an Error, so callers never get null back. This
     * includes the NullPointerException that InputStreamReader throws when the resource stream is
     * null.
     */
    public static EditorStyleSheet loadDefaultStyleSheet(boolean silent)
    {
        try
        {
            final InputStream inputStream = DefaultStyles.class.getResourceAsStream("default.css");
            final Reader reader = new BufferedReader(new InputStreamReader(inputStream));
            try
            {
                final EditorStyleSheet editorStyles = EditorStyleSheet.create(silent);
                editorStyles.loadRules(reader, null);
                return editorStyles;
            }
            finally
            {
                reader.close();
            }
        }
        catch (Throwable throwable)
        {
            log.error("Failed to load default stylesheet.", throwable);
            throw new Error(throwable);
        }
    }

    /**
     * Requires a "body" rule that carries a font-size attribute, and both are checked with
     * Assertions.notNull. If FontSizes.parse yields no value, getOrElse takes the failure whose
     * message says the default size must be absolute.
     */
    public static double getDefaultFontSize(StyleSheet styleSheet) {
        final Style body = styleSheet.getRule("body");
        Assertions.notNull(body);
        final Object fontSize = body.getAttribute(CSS.Attribute.FONT_SIZE);
        Assertions.notNull(fontSize);
        return FontSizes.parse(fontSize, Functions.constant(false)).getOrElse(Failures.withMessage("Default font size must be absolute"));
    }
}
