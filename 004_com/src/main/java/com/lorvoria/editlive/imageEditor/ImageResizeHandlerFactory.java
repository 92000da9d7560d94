/*
 * Builds an ImageResizeHandler for a text pane. It combines the bean's document modifier with a
 * cache lookup and a name generator, both made from the bean's document, cache and version
 * managers. The private constructor leaves only the static method.
 */
package com.lorvoria.editlive.imageEditor;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.imageEditor.cache.ImageCacheLookup;
import com.lorvoria.editlive.imageEditor.resample.ImageNameGenerator;
import com.lorvoria.editlive.imageEditor.resample.ImageResizeHandler;

import javax.swing.JTextPane;

public class ImageResizeHandlerFactory {

    private ImageResizeHandlerFactory() {
    }

    public static ImageResizeHandler createImageResizeHandler(ELJBean bean, JTextPane htmlPane) {
        ImageCacheLookup imageCacheLookup = new ImageCacheLookup(bean.getDocumentManager(), bean.getCacheManager());
        ImageNameGenerator imageNameGenerator = new ImageNameGenerator(bean.getCacheManager(), bean.getVersionManager());
        return new ImageResizeHandler(htmlPane, bean.getDocumentModifier(), imageCacheLookup, imageNameGenerator);
    }
}
