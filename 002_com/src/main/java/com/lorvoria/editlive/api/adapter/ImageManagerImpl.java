/*
 * Answers image queries for one JTextPane by passing the pane, or its current document, to
 * ImageUtils.
 */
package com.lorvoria.editlive.api.adapter;

import com.lorvoria.editlive.java2.editor.image.ImageUtils;
import com.lorvoria.editlive.model.ImageManager;

import java.util.Collection;
import java.util.Map;

import javax.swing.JTextPane;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

public class ImageManagerImpl implements ImageManager {

    private final JTextPane textPane;

    public ImageManagerImpl(JTextPane textPane) {
        this.textPane = textPane;
    }

    public Element getImageElement() {
        return ImageUtils.getImageElement(textPane);
    }

    public Map<String, Collection<Element>> getLocalFilesWithAttributes(Map<HTML.Tag, HTML.Attribute> ta) {
        // The pane's document is read at call time, so a document later set on the pane is picked
        // up; matching elements come back grouped under string keys.
        return ImageUtils.getImagesWithAttributes(textPane.getDocument(), ta);
    }

}
