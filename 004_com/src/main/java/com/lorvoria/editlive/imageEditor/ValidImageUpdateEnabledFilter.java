/*
 * Enabled filter that turns on only when the image element at the caret is a non-MathML image
 * whose source can be fetched. Every setEnabled call bumps a request counter. Enabling starts an
 * asynchronous image load, and its callback applies the result only if no newer setEnabled call
 * came in meanwhile, so a late load cannot override a later state.
 */
package com.lorvoria.editlive.imageEditor;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.ephoxaction.filter.GenericEnabledFilter;
import com.lorvoria.editlive.http.manager.image.ImageCallback;
import com.lorvoria.editlive.model.ImageManager;
import com.lorvoria.editlive.util.core.URLUtils;

import java.awt.Image;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;

class ValidImageUpdateEnabledFilter extends GenericEnabledFilter {
    private ELJBean bean;
    private ImageManager imageManager;
    private final AtomicInteger enableRequest = new AtomicInteger();

    /**
     * Bean-less form; with a null bean, setEnabled passes every value straight to the superclass.
     */
    ValidImageUpdateEnabledFilter() {
        super(-1, -1, false);
    }

    public ValidImageUpdateEnabledFilter(ELJBean bean) {
        super(89, 90, true);
        this.bean = bean;
        this.imageManager = bean.getImageManager();
    }

    protected boolean isMathMLImage(Element elementUnderCursor) {
        return (elementUnderCursor != null && elementUnderCursor.getAttributes().isDefined("mathml"));
    }

    public void setEnabled(boolean isEnabled) {
        // Counted on every call, disables included, so any download still pending becomes stale.
        enableRequest.incrementAndGet();
        if (isEnabled && bean != null) {
            Element imageElement = imageManager.getImageElement();
            // No image element, or one carrying a mathml attribute, disables the filter at once
            // without a download.
            if (imageElement == null || isMathMLImage(imageElement)) {
                super.setEnabled(false);
            } else {
                enableIfCanDownloadImage(imageElement);
            }
        } else {
            super.setEnabled(isEnabled);
        }
    }

    void enableIfCanDownloadImage(Element imageElement) {
        String src = (String) imageElement.getAttributes().getAttribute(HTML.Attribute.SRC);
        // A relative src is resolved against the bean's base URL.
        URL imageUrl = URLUtils.combineURL(getBase(), src);
        enableIfCanDownloadImage(imageUrl);
    }

    private URL getBase() {
        try {
            return new URL(bean.getBaseURL());
        } catch (MalformedURLException e) {
            // A malformed base URL escapes from setEnabled as an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    void enableIfCanDownloadImage(URL src) {
        final int request = enableRequest.get();
        bean.getHttpFactory().getImageManager().getImageAsync(src, new ImageCallback() {
            public void imageLoaded(Image img, boolean isError) {
                boolean imageLoadedSuccesfully = !isError && img != null;
                // Example: an enable (counter 1) starts a load, then a disable raises the counter
                // to 2. When the load finishes, its captured 1 differs from 2, so the filter stays
                // disabled.
                if (request == enableRequest.get()) {
                    ValidImageUpdateEnabledFilter.super.setEnabled(imageLoadedSuccesfully);
                }
            }
        });
    }
}
