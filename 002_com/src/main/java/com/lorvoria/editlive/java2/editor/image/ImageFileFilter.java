package com.lorvoria.editlive.java2.editor.image;

import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.gui.CrossPlatformFileFilter;

/**
 * File filter that accepts supported image files.
 */
public final class ImageFileFilter extends CrossPlatformFileFilter {

    public ImageFileFilter() {
        super(Languages.getString(308));
    }

    @Override
    protected final boolean acceptExtension(String fileExtension) {
        // This override judges only by the extension, using ImageUtils.isSupportedImageExtension.
        return ImageUtils.isSupportedImageExtension(fileExtension);
    }

}
