/*
 * Writes an image to a PNG file that carries keyword and text chunks. The constructor copies the
 * image into an ARGB buffer, setApplicationData queues text pairs, and write merges those pairs
 * into the writer's default metadata before encoding to the path. Pairs can be added at any time
 * before write, and each call to write takes a new writer. I/O failures are printed, not thrown.
 */
package welmefen.png;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/**
 * Writes an image as a PNG file, with text chunks (such as the equation's MathML),
 * through javax.imageio.
 */
public class PNGEncoder
{
  private final BufferedImage image;
  private final Vector texts = new Vector();

  public PNGEncoder(Image img)
  {
    // Copying into ARGB keeps transparency and gives the writer a known pixel layout.
    image = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);
    Graphics g = image.getGraphics();
    g.drawImage(img, 0, 0, null);
    g.dispose();
  }

  /** Adds a text chunk with the keyword and text. */
  public void setApplicationData(String keyword, String text)
  {
    texts.addElement(new String[] { keyword, text });
  }

  public void write(String path)
  {
    ImageWriter writer = ImageIO.getImageWritersByFormatName("png").next();
    try {
      // Takes the default metadata for this image's type, so that the merged tree fits its pixel
      // format.
      IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null);
      String format = meta.getNativeMetadataFormatName();
      IIOMetadataNode root = new IIOMetadataNode(format);
      // Every queued pair becomes a tEXtEntry child of one tEXt node, in the order the pairs were
      // added.
      IIOMetadataNode chunks = new IIOMetadataNode("tEXt");
      for (int i = 0; i < texts.size(); i++) {
        String[] t = (String[]) texts.elementAt(i);
        IIOMetadataNode entry = new IIOMetadataNode("tEXtEntry");
        entry.setAttribute("keyword", t[0]);
        entry.setAttribute("value", t[1]);
        chunks.appendChild(entry);
      }
      root.appendChild(chunks);
      // Merging in the native format adds the entries while keeping the default settings.
      meta.mergeTree(format, root);
      ImageOutputStream out = ImageIO.createImageOutputStream(new File(path));
      try {
        writer.setOutput(out);
        writer.write(new IIOImage(image, null, meta));
      } finally {
        // Closes the output file even when the write throws.
        out.close();
      }
    } catch (IOException e) {
      System.err.println("The image " + path + " could not be written: " + e.getMessage());
    } finally {
      writer.dispose();
    }
  }
}
