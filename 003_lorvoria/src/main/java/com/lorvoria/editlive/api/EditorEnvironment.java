/*
 * Gathers process-wide editor setup as static calls: logging level, settings directory, locale and
 * custom resource bundle through Languages, version lookup, an error dialog action and font
 * antialiasing. None of it belongs to one editor instance, which is why ClosedEditor.getUiLocale
 * can still answer through getLocale after an editor closes.
 */
package com.lorvoria.editlive.api;

import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.javainternals.SystemProperties;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.view.SwingUtil;
import com.lorvoria.functional.function.Action2;

import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.io.File;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

public final class EditorEnvironment {
    /**
     * Shows an error dialog with no parent component, taking its message and title from Languages
     * by key.
     */
    public static final Action2 errorAction = new Action2() {
        public final void perform() {
            SwingUtil.showMessageDialog(null, Languages.getString(310, "1"),
                    Languages.getString(68), JOptionPane.ERROR_MESSAGE);
        }
    };

    public static void initLogging() {
        com.lorvoria.apache.commons.logging.DebugLevelConfig.applyRegistryLevel();
    }

    public static void setSettingsDir(File settingsDir) {
        // Stores the absolute path as a string; a null settingsDir throws NullPointerException
        // before anything is set.
        SystemProperties.setEditLiveSettingsDir(settingsDir.getAbsolutePath());
    }

    public static void enableHttpLogging() {
        LogFactory.setLevel("http");
        // Sets the http log level first, so the state logged straight after is written at that
        // level.
        com.lorvoria.editlive.bean.State.logCurrentState();
    }

    public static String getVersion() {
        return com.lorvoria.editlive.ELJBean.getVersion();
    }

    public static Locale getLocale() {
        return Languages.getLocale();
    }

    public static void setLocaleTag(String localeTag) {
        Languages.setLocale(localeTag);
    }

    public static void setCustomBundle(ResourceBundle customrb) {
        Languages.setCustomResourceBundle(customrb);
    }

    public static void enableFontAntialiasing() {
        final Map hints = (Map) Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints");
        // Only when the toolkit reports desktop font hints are those hints changed and the two
        // system properties set; without hints the method does nothing at all.
        if (hints != null) {
            // Puts into the map the toolkit returned, not a copy, so the change applies to the
            // hints the toolkit itself holds.
            hints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            hints.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_GASP);
            System.setProperty("awt.useSystemAAFontSettings", "on");
            System.setProperty("swing.aatext", "true");
        }
    }
}
