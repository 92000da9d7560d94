/*
 * Stand-in for part of the equation layout/paint/edit engine, which is not rebuilt (see README).
 */
package welmefen.symfonts;

import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * An image whose GIF bytes the caller holds packed in ints. The packed data is not
 * unpacked here: the image is a blank placeholder of icon size.
 */
public class GIFData {
    public void setInts(int[] data, int numBytes) {
    }

    public Image getImage() {
        return new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
    }
}
