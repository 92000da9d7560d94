package com.lorvoria.g;

import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * The fonts of the editor's dialogs, all derived from the look and feel's label font: regular and
 * light text are plain (Java has no light weight), headings are bold.
 */
public final class FontHelper {
    private FontHelper() {
    }

    public static Font getDefaultFont() {
        Font f = UIManager.getFont("Label.font");
        return f != null ? f : new Font(Font.DIALOG, Font.PLAIN, 12);
    }

    public static Font getHeadingFont() {
        return getDefaultFont().deriveFont(Font.BOLD, 14f);
    }

    public static Font getLargeFont() {
        return getDefaultFont().deriveFont(Font.PLAIN, 18f);
    }

    public static void applyRegularFont(JComponent component) {
        component.setFont(getDefaultFont().deriveFont(Font.PLAIN));
    }

    public static void applyRegularFontSize(JComponent component, int size) {
        component.setFont(getDefaultFont().deriveFont(Font.PLAIN, (float) size));
    }

    public static void applyLightFontSize(JComponent component, int size) {
        applyRegularFontSize(component, size);
    }
}
