package com.lorvoria.editlive.java2.editor.image;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Writes images made in the editor (pasted pictures, equations) to temporary files.
 */
public final class ImageWriter {

    private ImageWriter() {
    }

    /**
     * Writes the image in the format (png, jpg, gif, ...) to a new temporary file named from the
     * prefix, and returns the file.
     */
    public static File writeImageToDisk(BufferedImage image, String format, String prefix) throws IOException {
        File file = File.createTempFile(prefix, "." + format);
        if (!ImageIO.write(image, format, file)) {
            file.delete();
            throw new IOException("No image writer for the format " + format);
        }
        return file;
    }
}
