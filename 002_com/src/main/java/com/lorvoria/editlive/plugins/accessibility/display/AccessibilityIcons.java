/*
 * Maps each issue kind to a small status icon. The error and warning icons are loaded once, when
 * the class initializes; manual issues get no icon, and any other kind fails with an Error.
 */
package com.lorvoria.editlive.plugins.accessibility.display;

import com.lorvoria.editlive.plugins.accessibility.types.IssueKind;
import com.lorvoria.editlive.plugins.accessibility.rules.CheckResult;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class AccessibilityIcons {

    private static Icon errorIcon = loadIcon("error_16.png");

    private static Icon warningIcon = loadIcon("warning_16.png");

    private static ImageIcon loadIcon(final String name) {
        // The resource name resolves relative to CheckResult's package, not this class's, so the
        // image files must sit beside CheckResult.
        final URL errorResource = CheckResult.class.getResource(name);
        return new ImageIcon(errorResource);
    }

    public static Icon iconFor(final IssueKind kind) {
        switch (kind) {
        case ERROR:
            return errorIcon;
        case WARNING:
            return warningIcon;
        case MANUAL:
            return null;
        default:
            throw new Error();
        }
    }
}
