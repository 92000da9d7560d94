package com.lorvoria.editlive.model;

import java.util.Collection;
import java.util.Map;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * Finds the images of the document: the selected one, and those that refer to local files.
 */
public interface ImageManager {

    Element getImageElement();

    /**
     * Maps each local file named by the given attribute of the given tags to the elements that
     * name it.
     */
    Map<String, Collection<Element>> getLocalFilesWithAttributes(Map<HTML.Tag, HTML.Attribute> tagsToUpload);
}
