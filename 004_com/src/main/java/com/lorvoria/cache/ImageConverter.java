package com.lorvoria.cache;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.http.HttpUtils;
import com.lorvoria.editlive.util.core.VersionUtils;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;

public class ImageConverter implements ContentConverter {
    
    static final long serialVersionUID = 1128684166L;
    private transient static final Log log = LogFactory.getLog(ImageConverter.class);

    public Object convert(InputStream data) throws IOException {
        return readImage(data);
    }
    
    
    /**
     * Never throws an Exception. It returns null for a null stream, an HTML error page or a failed
     * decode, and the failure is logged.
     */
    Image readImage(InputStream in) {
        log.debug("Converting image from stream");
        Image img = null;
        if (in != null) {
            try {
                if (!HttpUtils.isHtmlErrorPage(in)) {                   
                    byte[] bytes = HttpUtils.getBytesFromInputStream(new BufferedInputStream(in));
                    try {
                        // A second OutOfMemoryError propagates, because the catch below handles
                        // only Exception.
                        img = readImage(bytes);
                    }
                    catch (OutOfMemoryError e) {
                        // retry the read once after running out of memory
                        img = readImage(bytes);
                    }
                }
            } catch (Exception e) {
                log.error("Failed to create image from stream", e);
            }
        }
        return img;
    }
    
    private Image readImage(byte[] bytes)
                    throws Exception {
        // On Java 6 and above, BMP data is decoded with ImageIO. Everything else, and BMP on older
        // JVMs, goes through Toolkit.
        if(VersionUtils.isJava6OrAbove()) {
            ByteArrayInputStream input = new ByteArrayInputStream(bytes);
            ImageInputStream inputStream = ImageIO.createImageInputStream(input);
            Iterator imageReaders = ImageIO.getImageReaders(inputStream);
            while(imageReaders.hasNext()) {
                Object reader = imageReaders.next();
                if(isBMPReader(reader)) {
                    log.debug("Loading BMP image on Java 6 or above, using ImageIO to read");
                    return ImageIO.read(inputStream);
                }
            }
        }
        // Toolkit images may load lazily, so the returned Image need not be fully decoded yet.
        return Toolkit.getDefaultToolkit().createImage(bytes);
    }
    
    private boolean isBMPReader(Object reader) {
        // Lower-cased so the "bmp" match ignores case.
        String classname = reader.getClass().getName().toLowerCase();
        return classname.contains("bmp");
    }


    public void setCharset(String charset) {
        // ignored for images..
    }

}
