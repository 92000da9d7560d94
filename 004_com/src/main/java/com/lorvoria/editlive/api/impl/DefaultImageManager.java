/*
 * Finds images in one text pane through ImageUtils, returning the pane's image element or a map
 * from string keys to elements for the requested tag and attribute pairs.
 */
package com.lorvoria.editlive.api.impl;

import com.lorvoria.editlive.java2.editor.image.ImageUtils;
import com.lorvoria.editlive.model.ImageManager;

import java.util.Collection;
import java.util.Map;

import javax.swing.JTextPane;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

public class DefaultImageManager implements ImageManager {

    private final JTextPane htmlPane;

    public DefaultImageManager(JTextPane htmlPane) {
        this.htmlPane = htmlPane;
    }

    public Element getImageElement() {
        return ImageUtils.getImageElement(htmlPane);
    }

    public Map<String, Collection<Element>> getLocalFilesWithAttributes(Map<HTML.Tag, HTML.Attribute> tagsToUpload) {
        // Only the pane's document is passed, so this lookup cannot depend on the caret or the
        // selection.
        return ImageUtils.getImagesWithAttributes(htmlPane.getDocument(), tagsToUpload);
    }
}
