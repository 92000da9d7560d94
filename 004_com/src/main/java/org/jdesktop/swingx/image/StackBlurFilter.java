package org.jdesktop.swingx.image;

import java.awt.image.BufferedImage;

import org.jdesktop.swingx.graphics.GraphicsUtilities;

/**
 * A fast blur filter.
 * 
 * Applies a horizontal and a vertical blur pass for each iteration. You can
 * set the number of iterations and the radius.
 * 
 */
public class StackBlurFilter extends AbstractFilter {
	/**
	 * The radius of the blur (useage: odd)
	 */
	private final int radius;

	/**
	 * The iterations in a single pass
	 */
	private final int iterations;

	/**
	 * Create a default StackBlurFilter
	 */
	public StackBlurFilter() {
		this(3, 3);
	}

	/**
	 * Create a pre-populated StackBlurFilter.
	 * 
	 * @param radius
	 *            The kernel radius. Expected sane values are from 2..15.
	 */
	public StackBlurFilter(final int radius) {
		this(radius, 3);
	}

	/**
	 * Create a pre-populated StackBlurFilter.
	 * 
	 * @param radius
	 *            The kernel radius. Expected sane values are from 2..15.
	 * @param iter
	 *            The number of iterations. Expected sane values are up to 3.
	 */
	public StackBlurFilter(final int radius, final int iter) {
		// Radius and iterations below 1 are raised to 1, so every filter call runs at least one
		// horizontal and one vertical pass.
		this.radius = (radius < 1) ? 1 : radius;
		this.iterations = (iter < 1) ? 1 : iter;
	}

	/**
	 * The effective radius from any given iteration of a blur, for 1 pass.
	 * 
	 * @return an integer
	 */
	public int getEffectiveRadius() {
		// Radius 3 with 3 iterations gives an effective radius of 9.
		return getIterations() * getRadius();
	}

	/**
	 * @return the radius
	 */
	public int getRadius() {
		return radius;
	}

	/**
	 * @return the iterations
	 */
	public int getIterations() {
		return iterations;
	}

	/**
	 * Create the buffered image with the filter applied.
	 * 
	 * @param src
	 *            the source buffered image
	 * @return the filtered image.
	 */
	public BufferedImage filter(final BufferedImage src, BufferedImage d) {
		final int width = src.getWidth();
		final int height = src.getHeight();
		BufferedImage dst = d;
		// With a null destination, a compatible image is created from the source; otherwise the
		// given image is written into and returned.
		if (dst == null) {
			dst = createCompatibleDestImage(src, null);
		}
		final int[] srcPixels = new int[width * height];
		final int[] dstPixels = new int[width * height];
		GraphicsUtilities.getPixels(src, 0, 0, width, height, srcPixels);
		// The first call reads srcPixels into dstPixels, and the second reads them back into
		// srcPixels with width and height swapped. The next iteration then starts from the
		// previous result.
		for (int i = 0; i < iterations; i++) {
			/* Horizontal Pass */
			FastBlurFilter.blur(srcPixels, dstPixels, width, height, radius);
			/* Vertical Pass */
			FastBlurFilter.blur(dstPixels, srcPixels, height, width, radius);
		}
		// srcPixels, not dstPixels, holds the final result, since each iteration ends by writing
		// into it.
		GraphicsUtilities.setPixels(dst, 0, 0, width, height, srcPixels);
		return dst;
	}
}
