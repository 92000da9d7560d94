/*
 * Writes a rendered image with ImageIO to a new temporary file named with the given prefix and a
 * suffix matching the format, then returns that file.
 */
package com.lorvoria.editlive.java2.editor.image;

import com.lorvoria.text.StringUtils;

import java.awt.Transparency;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public final class TempImageWriter {

    public static File writeTempFile(RenderedImage image, String formatName, String filePrefix) throws IOException {
        String writeType = formatName;
        // A blank format is chosen from the colour model: opaque images become jpg and all others
        // become png.
        if (StringUtils.isBlank(writeType)) {
            writeType = "png";
            if (image.getColorModel().getTransparency() == Transparency.OPAQUE) {
                writeType = "jpg";
            }
        }        
        File tempFile = File.createTempFile(filePrefix, "." + writeType);
        try (FileOutputStream out = new FileOutputStream(tempFile)) {
            ImageIO.write(image, writeType, out);
        }
        return tempFile;
    }

}
