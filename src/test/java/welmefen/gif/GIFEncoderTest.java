/*
 * Encodes a 300 by 200 image of random colours with GIFEncoder, adding an application data block,
 * and checks that ImageIO reads back the same colour at every pixel.
 */
package welmefen.gif;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Test;

public class GIFEncoderTest
{
    @Test
    public void writtenGifReadsBackPixelForPixel() throws Exception
    {
        // The fixed seed makes the image the same on every run, and 200 colours fit within the 256
        // a GIF palette holds, so no colour has to be approximated.
        Random random = new Random(1);
        int[] palette = new int[200];
        for (int i = 0; i < palette.length; i++)
            palette[i] = random.nextInt(0xffffff);
        BufferedImage img = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < img.getHeight(); y++)
            for (int x = 0; x < img.getWidth(); x++)
                img.setRGB(x, y, palette[random.nextInt(palette.length)]);

        GIFEncoder encoder = new GIFEncoder(img);
        encoder.setApplicationData("MathML  ", "1.0", "<math><mi>x</mi></math>");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        encoder.Write(out);

        BufferedImage back = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
        for (int y = 0; y < img.getHeight(); y++)
            for (int x = 0; x < img.getWidth(); x++)
                assertEquals(img.getRGB(x, y) & 0xffffff, back.getRGB(x, y) & 0xffffff);
    }
}
