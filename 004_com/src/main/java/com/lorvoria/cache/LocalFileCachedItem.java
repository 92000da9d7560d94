package com.lorvoria.cache;

import com.lorvoria.editlive.java2.http.HttpUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The converted object of this item is the cache file itself, not parsed content.
 */
public class LocalFileCachedItem extends CachedItem {
    
    private static final long serialVersionUID = -8938924314770342987L;

    LocalFileCachedItem(InputStream sourceData, ContentConverter converter, File cacheDirectory) throws IOException {
        super(sourceData, converter, cacheDirectory);
    }
    
    @Override
    protected void setConvertedObjectData(InputStream dataStream) throws IOException {
        // For an HTML error page no converted object is set.
        if (HttpUtils.isHtmlErrorPage(dataStream)) {
            return;
        }
        // a local cache file item simply streams it's data to the cache file.  
        // The converted data is only actually the file...
        
        // consume the whole data stream
        BufferedInputStream inputStream = new BufferedInputStream(dataStream);
        try {
            byte temp[] = new byte[1024]; 
            while ((inputStream.read(temp)) != -1); 
        } finally {
            inputStream.close();
        }
        setConvertedObjectData(getCacheFile());
    }
    
    @Override
    protected Object getConvertedObjectFromDisk() throws IOException {
        return getCacheFile();
    }
}
