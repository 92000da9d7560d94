/*
 * Scales an image by area averaging and recolors the result onto a ramp between two colors. Image
 * producers push scanlines through the two setPixels overloads. Unless the producer's hints
 * promise complete top-down scanlines, those scanlines go to the inherited replicating scaler.
 * Otherwise accumPixels adds each source pixel's weighted color to per-column float sums. When a
 * destination row is full, calcRow averages the sums, maps each channel between the foreground and
 * background colors and sends the row to the consumer. savedy and savedyrem carry row progress
 * between calls.
 */
package welmefen.fonts;

import java.awt.Color;
import java.awt.image.ColorModel;
import java.awt.image.ReplicateScaleFilter;

public class ScaleColorFilter extends ReplicateScaleFilter
{
    // Color Model to be used with formatted output
    static private  final ColorModel rgbmodel = ColorModel.getRGBdefault();

    /**
     * Area averaging needs whole rows delivered top to bottom and left to right, so both bits must
     * be set in the hints.
     */
    private static final int neededHints = TOPDOWNLEFTRIGHT
                                           | COMPLETESCANLINES;
    /**
     * Set by setHints; when true, pixels go to the replicating superclass unchanged.
     */
    private boolean passthrough;

    /**
     * Per-destination-column running sums of color weighted by overlap area, reused for every
     * destination row.
     */
    private float reds[];
    private float greens[];
    private float blues[];
    private float alphas[];

    /**
     * The destination row reached, and the source-height units still owed to it, when the previous
     * setPixels call ended.
     */
    private int savedy;
    private int savedyrem;

  	/*
  	 * Averaged intensities at or below PT1 map to the foreground color.
  	 */
  	private static final int PT1 = 5;
  	
  	/*
  	 * Averaged intensities at or above PT2 map to the background color.
  	 */
  	private static final int PT2 = 235;
  	
  	/*
  	 * Define how far the given color will be adapted
  	 * to the target area where 1 - its identical and 
  	 * over 1 - very strong adaption even possible that
  	 * the resulting color would be closer to background
  	 * color or even match the background color.
  	 */
  	private static final float FGZONE = 0.95f;
  	
  	// fore ground color 
  	int fg_a, fg_r, fg_g,fg_b;
  	
  	// background color
  	int bg_a, bg_r, bg_g, bg_b;
  	
  	// the slope of the intensity map in R/G/B
  	private float slope_r,slope_g,slope_b;

    public ScaleColorFilter(int width, int height,Color fgcolor, Color bgcolor)
    {
        super(width, height);
        
        // read the color components; alpha is not used
        int fgcolor_int = fgcolor.getRGB();

        this.fg_r = (fgcolor_int >> 16) & 0xff;
        this.fg_g = (fgcolor_int >> 8 ) & 0xff;
        this.fg_b = (fgcolor_int) & 0xff;
      
        int bgcolor_int = bgcolor.getRGB();

        this.bg_r = (bgcolor_int >> 16) & 0xff;
        this.bg_g = (bgcolor_int >> 8 ) & 0xff;
        this.bg_b = (bgcolor_int) & 0xff;
 

        // Each slope spreads the channel difference, shrunk by FGZONE, over the 230 intensity
        // steps between PT1 and PT2; black on white gives 255 * 0.95 / 230 ≈ 1.053.
        slope_r = (Float.valueOf((bg_r-fg_r))*FGZONE) / Float.valueOf((PT2-PT1));
        slope_g = (Float.valueOf((bg_g-fg_g))*FGZONE) / Float.valueOf((PT2-PT1));
        slope_b = (Float.valueOf((bg_b-fg_b))*FGZONE) / Float.valueOf((PT2-PT1));
   }

	public void setHints(int hints) 
	{
		// If either needed hint is missing, rows may arrive out of order, so averaging is not
		// attempted.
		passthrough = ((hints & neededHints) != neededHints);
		super.setHints(hints);
	}

    private void makeAccumBuffers()
    {
        // Allocated once, on the first accumulated pixels, so destWidth must be fixed by then.
        reds   = new float[destWidth];
        greens = new float[destWidth];
        blues  = new float[destWidth];
        alphas = new float[destWidth];
    }

    private int[] calcRow()
    {
        float origreds[] = reds;
        float origgreens[] = greens;
        float origblues[] = blues;
        // Every destination pixel collects a total weight of srcWidth * srcHeight units, so
        // dividing the sums by it gives an average in 0..255.
        float mult = ((float)srcWidth) * ((float)srcHeight);
        int r, g, b, a;

        // Reuses the superclass output buffer when it already holds ints, so every row is written
        // into and returned in the same array.
        if (outpixbuf == null || !(outpixbuf instanceof int[]))
        {
            outpixbuf = new int[destWidth];
        }
            
        int[] outpixbuf_int = (int[]) outpixbuf;
        for (int x = 0; x < destWidth; x++)
        {
            // map the averaged intensities onto the foreground-to-background ramp
            r = Math.round((origreds[x] / mult));
            if (r <= PT1) {
            	r = fg_r;
            } else if (r >= PT2) {
            	r = bg_r;
            } else {
            	// With black on white, an average of 120 gives 0 + (int)(115 * 1.053) = 121;
            	// averages up to 5 give 0 and averages from 235 up give 255.
            	r = fg_r + (int)((r-PT1)*slope_r);
            }
            
            g = Math.round((origgreens[x]) / mult);
            if (g <= PT1) {
            	g = fg_g;
            } else if (g >= PT2) {
            	g = bg_g;
            } else {
            	g = fg_g + (int)((g-PT1)*slope_g);
            }
            
            b = Math.round((origblues[x]) / mult);
            if (b <= PT1) {
            	b = fg_b;
            } else if (b >= PT2) {
            	b = bg_b;
            } else {
            	b = fg_b + (int)((b-PT1)*slope_b);
            }

            // Pixels that land exactly on the background color become fully transparent.
            if (r==bg_r && g==bg_g && b==bg_b){
            	a=0x00;
            }  else {
            	a=0xff;  // lets go and make color otherwise
            }

            // Packed as ARGB to match rgbmodel, which is passed to the consumer with the row.
            outpixbuf_int[x] = (a << 24) | (r << 16) | (g << 8) | b;
        }
        return outpixbuf_int;
    }

    private void accumPixels(int x, int y, int w, int h,
                             ColorModel model, Object pixels, int off, int scansize)
    {
        if (reds == null)
        {
            makeAccumBuffers();
        }
        int endy = y + h;
        int dya = destHeight;
        int sy;
        int dy;
        // A call starting at row 0 begins a fresh image; later calls resume the destination row
        // and its remaining height from the saved state.
        if (y == 0)
        {
            dy = 0;
            sy = 0;
        }
        else
        {
            dy = savedy;
            sy = savedyrem;
        }
        while (y < endy)
        {
            // sy counts the source-height units still needed for the current destination row; at
            // zero a new row starts with cleared sums.
            if (sy == 0)
            {
                for (int i = 0; i < destWidth; i++)
                {
                    alphas[i] = 0.0f;
                    reds[i] = 0.0f;
                    greens[i] = 0.0f;
                    blues[i] = 0.0f;
                }
                sy = srcHeight;
            }
            // saw is the vertical overlap of this source row with this destination row, in units
            // where a source row is destHeight tall and a destination row is srcHeight tall.
            int saw = dya < sy ? dya : sy;
            int dx = 0;
            int sxrem = 0;
            int dax = srcWidth;
            int sx = 0;
            float a = 0f;
            float r = 0f;
            float g = 0f;
            float b = 0f;
            while (sx < w)
            {
                // Horizontally a source pixel spans destWidth units and a destination pixel spans
                // srcWidth units; a new source pixel is read only when the previous one is used
                // up.
                if (sxrem == 0)
                {
                    sxrem = destWidth;
                    int pixelint = 0;
                    if (pixels instanceof byte[])
                    {
                        byte pixelsbyte[] = (byte[]) pixels;
                        pixelint = pixelsbyte[off + sx] & 0xff;
                    }
                    else
                    {
                        int pixelsint[] = (int[]) pixels;
                        pixelint = pixelsint[off + sx];
                    }
                   
                    // Converts the raw byte index or int value to default ARGB through the
                    // supplied model.
                    int prgb = model.getRGB(pixelint);
                    a = (float)(prgb >>> 24);
                    r = (float) ((prgb >> 16) & 0xff);
                    g = (float) ((prgb >> 8) & 0xff);
                    b = (float) ((prgb >> 0) & 0xff);
                }
                int amt = dax < sxrem ? dax : sxrem;
                // The weight is the overlapped area: horizontal overlap amt times vertical overlap
                // saw.
                float fam = (float) amt * saw;
                alphas[dx] += fam * a;
                reds[dx] += fam * r;
                greens[dx] += fam * g;
                blues[dx] += fam * b;
                if ((sxrem -= amt) == 0)
                {
                    sx++;
                }
                if ((dax -= amt) == 0)
                {
                    dx++;
                    dax = srcWidth;
                }
            }
            if ((sy -= saw) == 0)
            {
                int outpix[] = calcRow();
                // When enlarging, one source row fully covers several destination rows (saw equals
                // srcHeight), so the same output row is sent again while enough destination height
                // remains.
                do
                {
                    try
                    {
                        consumer.setPixels(0, dy,
                                           destWidth, 1,
                                           rgbmodel, outpix, 0, destWidth);
                        dy++;
                    }
                    catch (Exception e)
                    {
                        throw e;
                    }
                }
                while ((dya -= saw) >= saw && saw == srcHeight);
            }
            else
            {
                dya -= saw;
            }
            // The source row is fully consumed, so the loop moves to the next row in the pixel
            // array.
            if (dya == 0)
            {
                dya = destHeight;
                y++;
                off += scansize;
            }
        }
        // Saved so that the next setPixels call, for the following rows, continues mid-row.
        savedyrem = sy;
        savedy = dy;
    }

    public void setPixels(int x, int y, int w, int h,
                          ColorModel model, byte pixels[], int off, int scansize)
    {
        // Same routing as the int overload; accumPixels checks the array type itself.
        if (passthrough)
        {
            super.setPixels(x, y, w, h, model, pixels, off, scansize);
        }
        else
        {
            accumPixels(x, y, w, h, model, pixels, off, scansize);
        }
    }

    public void setPixels(int x, int y, int w, int h,
                          ColorModel model, int pixels[], int off, int scansize)
    {
        if (passthrough)
        {
            super.setPixels(x, y, w, h, model, pixels, off, scansize);
        }
        else
        {
            accumPixels(x, y, w, h, model, pixels, off, scansize);
        }
    }
}
