package com.lorvoria.editlive.inlinetoolbar;

import com.lorvoria.editlive.plugins.SafeLoadingPlugin;
import com.lorvoria.uitoolkit.icon.IconFactory;

import java.net.URL;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * Setup class for easy creation of the maps needed by the
 * <code>InlineToolbarEditor</code> to create buttons.
 *
 * See the InlineToolbarEditor docs for full details on all settings.
 */
public class ButtonSettingsMap extends HashMap<String, Object>  {
    private static final long serialVersionUID = -4817691055320357890L;

    /**
     * This particular style of constructor loads an icon file "imageName" relative to some given
     * class. <code>buttonText</code> is used as the button text and tooltip.
     *
     * @param clazz        A class to use to get the image relative to.
     * @param imageName    The file to use relative to <code>clazz</code>.
     * @param buttonText   The text to use for the button and tooltip.
     */
    public ButtonSettingsMap(Class<? extends SafeLoadingPlugin> clazz, String imageName, String buttonText) {
        setSettings(clazz, imageName, buttonText, null);
    }

    /**
     * This particular style of constructor loads an icon file "imageName" relative to some given
     * class. <code>buttonText</code> is used as the button text and tooltip.
     *
     * @param clazz        A class to use to get the image relative to.
     * @param imageName    The file to use relative to <code>clazz</code>.
     * @param buttonText   The text to use for the button and tooltip.
     * @param allowText    Whether the text may be shown on the button; forced to
     *                     <code>true</code> when no icon is found.
     */
    public ButtonSettingsMap(Class<? extends SafeLoadingPlugin> clazz, String imageName, String buttonText, Boolean allowText) {
        setSettings(clazz, imageName, buttonText, allowText);
    }

    /**
     * This style of constructor loads an icon located at iconURL.
     *
     * @param iconURL        The image file to load for the button.
     * @param tooltipString  The text to use for the button's tooltip.
     * @param allowText      Whether the text may be shown on the button.
     */
    public ButtonSettingsMap(URL iconURL, String tooltipString, Boolean allowText) {
        setSettings(iconURL, tooltipString, allowText);
    }

    /**
     * Resolves imageName relative to clazz with Class.getResource, so a relative name is looked up
     * next to that class. A null clazz or imageName leaves the URL null instead of throwing.
     */
    private void setSettings(Class<? extends SafeLoadingPlugin> clazz, String imageName, String buttonText, Boolean allowText) {
        URL url = null;
        if (imageName != null && clazz != null) {
            url = clazz.getResource(imageName);
        }
        // With no icon URL the button would have nothing to show, so allowtext is forced to TRUE
        // whatever the caller passed.
        setSettings(url, buttonText, (url == null) ? Boolean.TRUE : allowText);
    }

    private void setSettings(URL iconURL, String tooltipString, Boolean allowText) {

        // SMALL_ICON is left out entirely rather than stored as null when there is no URL.
        if (iconURL != null) {
            // Only add an icon if it was found.
            Icon actionIcon = IconFactory.lazy(iconURL);
            put(Action.SMALL_ICON, actionIcon);
        }
        // NAME is always put, even when null; it serves as both the button text and the tooltip.
        put(Action.NAME, tooltipString);
        // A null allowText leaves the "allowtext" key absent rather than mapping it to null.
        if (allowText != null) {
            put("allowtext", allowText);
        }
    }
}
