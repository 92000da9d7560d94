/*
 * Writes an image to a JPEG file at a chosen quality. The constructor copies the image into an
 * opaque RGB buffer, takes the first JPEG writer that ImageIO offers, sets an explicit compression
 * quality and writes to the path. Write failures are printed to the error stream instead of
 * thrown, and the subsampling argument is not used.
 */
package welmefen.jpeg;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Writes an image as a JPEG file, through javax.imageio.
 */
public class Jpeg
{
  /**
   * @param quality 0 to 100
   * @param subsampling kept for the callers; the JPEG writer chooses its own
   */
  public Jpeg(Image img, String path, int quality, int subsampling)
  {
    BufferedImage rgb = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_RGB);
    Graphics g = rgb.getGraphics();
    g.drawImage(img, 0, 0, null);
    g.dispose();
    Iterator writers = ImageIO.getImageWritersByFormatName("jpeg");
    ImageWriter writer = (ImageWriter) writers.next();
    ImageWriteParam param = writer.getDefaultWriteParam();
    param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
    // Quality is clamped to 0..100 and then scaled to the writer's 0..1 range: 85 gives 0.85, and
    // 150 gives 1.0.
    param.setCompressionQuality(Math.max(0, Math.min(100, quality)) / 100f);
    try {
      ImageOutputStream out = ImageIO.createImageOutputStream(new File(path));
      try {
        writer.setOutput(out);
        writer.write(null, new IIOImage(rgb, null, null), param);
      } finally {
        // Closes the stream even when writing fails.
        if (out != null) out.close();
      }
    } catch (IOException e) {
      System.err.println("The image " + path + " could not be written: " + e.getMessage());
    } finally {
      writer.dispose();
    }
  }
}
