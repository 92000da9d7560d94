/*
 * Receives the result of an image load and installs it as the small icon of a Swing action. When
 * the image is null, a blank 16x16 image is used instead, so the action always ends up with an
 * icon; the error flag itself is not consulted.
 */
package com.lorvoria.editlive.java2.editor.actionhandler;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.http.manager.image.ImageCallback;

import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public class BackgroundActionImageLoader implements ImageCallback {

    private static final Log log = LogFactory.getLog(BackgroundActionImageLoader.class);

    final Action _action;

    public BackgroundActionImageLoader(Action action) {
        this._action = action;
    }

    public void imageLoaded(Image image, boolean errorOnLoading) {
        Icon icon;
        if (image != null) {
            log.debug("valid icon");
            icon = new ImageIcon(image);
        } else {
            log.debug("using default");
            // A new TYPE_INT_RGB image starts with every pixel zero, so the placeholder shows as a
            // black square.
            icon = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB));
        }
        // putValue on a Swing Action notifies its property listeners, so buttons and menu items
        // bound to it can pick up the new icon.
        _action.putValue(Action.SMALL_ICON, icon);
    }
}
