package com.lorvoria.cache;

import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;

public class ModifiedImageCachedItem extends LocalResourceCachedItem {
    
    private static final long serialVersionUID = -1758578122153377811L;

    public ModifiedImageCachedItem(RenderedImage image, URL imageURL) throws IOException {
        // A null stream is passed; the image is set directly below.
        super(imageURL, null, new ImageConverter());
        setConvertedObjectData(image);
    }

    @Override
    boolean dispose() {
        File cacheFile = getCacheFile();
        if (cacheFile != null) {
            // delete the file when the VM ends so that files used for
            // modified images don't stay in the cache directory
            cacheFile.deleteOnExit();
        }
        return true;
    }
   

}
