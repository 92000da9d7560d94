/*
 * An enabled-state filter for the image actions: turning it on checks the selected element and
 * loads the image asynchronously. It only becomes enabled after the callback reports a loaded,
 * non-cached, non-delegating image. Turning it off, or having no bean, applies the value directly.
 */
package com.lorvoria.editlive.plugins.imageEditor;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.ephoxaction.filter.GenericEnabledFilter;
import com.lorvoria.editlive.http.manager.image.ImageCallback;
import com.lorvoria.editlive.java2.editor.image.DelegatingImage;
import com.lorvoria.editlive.model.ImageManager;
import com.lorvoria.editlive.util.core.UrlUtils;

import java.awt.Image;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * A filter for imageResizer actions, only enabled once the selected image has loaded and is not a MathML formula.
 */
final class ImageLoadFilter extends GenericEnabledFilter {
    private ELJBean bean;
    private ImageManager imageManager;

    /**
     * Uses -1 codes and no bean, so setEnabled always takes the direct path.
     */
    ImageLoadFilter() {
        super(-1, -1, false);
    }

    public ImageLoadFilter(ELJBean bean) {
        super(89, 90, true);
        this.bean = bean;
        this.imageManager = bean.getImageManager();
    }

    public final void setEnabled(boolean enabled) {
        if (enabled && (bean != null)) {
            // A missing element or one with a mathml attribute disables immediately, with no load.
            Element imageElement = imageManager.getImageElement();
            if ((imageElement == null) || (imageElement.getAttributes().isDefined("mathml"))) {
                // no image is selected, or this is actually a MathML formula
                super.setEnabled(false);
            } else {
                String src = (String) imageElement.getAttributes().getAttribute(HTML.Attribute.SRC);
                //resolve the url of the image
                URL remoteUrl = UrlUtils.resolveUrl(getBaseUrl(), src);
                bean.getHttpFactory().getImageManager().getImageAsync(remoteUrl, new ImageCallback() {
                    public final void imageLoaded(Image image, boolean cached) {
                        // The filter stays off when the image is null, cached or a
                        // DelegatingImage; until the callback runs, the previous state remains.
                        boolean safe = (!(image instanceof DelegatingImage)) && (!cached) && image != null;
                        ImageLoadFilter.super.setEnabled(safe);
                    }
                });
            }
        } else {
            super.setEnabled(enabled);
        }
    }

    private URL getBaseUrl() {
        try {
            return new URL(bean.getBaseURL());
        } catch (MalformedURLException e) {
            // A malformed base URL surfaces as an unchecked exception from setEnabled.
            throw new RuntimeException(e);
        }
    }
}
