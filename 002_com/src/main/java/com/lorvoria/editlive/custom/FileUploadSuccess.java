/*
 * Holds the success side of an upload outcome: the URL of the uploaded file and extra attributes
 * about it. Instances are made only through the static factories, which pass both values to
 * NullChecks before the private constructor runs.
 */
package com.lorvoria.editlive.custom;

import com.lorvoria.editlive.java2.editor.attributes.map.MapAttributeSet;
import com.lorvoria.editlive.util.core.NullChecks;

import javax.swing.text.AttributeSet;

/** Represents a successful file upload. */
public final class FileUploadSuccess {
    private final String url;
    private final AttributeSet extraAttributes;

    private FileUploadSuccess(String url, AttributeSet extraAttributes) {
        this.url = url;
        this.extraAttributes = extraAttributes;
    }

    public static FileUploadSuccess fileUploadSuccess(String url, AttributeSet extraAttributes) {
        NullChecks.checkNotNull(url);
        NullChecks.checkNotNull(extraAttributes);
        return new FileUploadSuccess(url, extraAttributes);
    }

    public static FileUploadSuccess fileUploadSuccess(String url) {
        // With no attributes given, a new empty MapAttributeSet is supplied, so callers get an
        // empty set rather than null.
        return fileUploadSuccess(url, new MapAttributeSet());
    }

    public String getURL() {
        return url;
    }

    public AttributeSet getExtraAttributes() {
        return extraAttributes;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FileUploadSuccess)) return false;
        FileUploadSuccess that = (FileUploadSuccess) obj;
        // The URL strings and the attribute sets must both be equal; the attribute comparison uses
        // the equals of whichever AttributeSet was supplied.
        return url.equals(that.url) && extraAttributes.equals(that.extraAttributes);
    }
}
