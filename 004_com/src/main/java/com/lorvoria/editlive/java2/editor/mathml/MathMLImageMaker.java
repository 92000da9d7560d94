package com.lorvoria.editlive.java2.editor.mathml;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.image.ImageWriter;
import com.lorvoria.uitoolkit.runner.SwingRunner;
import com.lorvoria.uitoolkit.runner.ValueReturnRunnable;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

public class MathMLImageMaker {
  /**
   * When set, this image is returned for every request and no rendering happens.
   */
  private static Image _unavailableImage;
  private static final Log log = LogFactory.getLog( MathMLImageMaker.class );

  protected final String _mathFlowComposerLicenseKey;
  /**
   * Set by the last successful render and read through getBaseline. It is only meaningful after
   * getImage has returned an image.
   */
  private int _baseline;

  public MathMLImageMaker(String mathMLComposerLicenseKey) {
    _mathFlowComposerLicenseKey = mathMLComposerLicenseKey;
  }

  /**
   * Returns a representation of a MathML image
   *
   * @param mathml      - The MathML to transform into an image.
   * @param comp        - The component to draw to.
   * @param mathmlOptions - MathML options.
   * @return - The Image if it can be created, null otherwise.
   */
  public Image getImage(final String mathml, final Component comp, MathMLOptions mathmlOptions) {
    return getImage(mathml, comp, mathmlOptions.getPointSize(), mathmlOptions.getDPI(), mathmlOptions.getFormat());
  }

  /**
   * Returns a representation of a MathML image
   *
   * @param mathml    - The MathML to transform into an image.
   * @param comp      - The component to draw to.
   * @param pointSize - point size
   * @param DPI - pixels per inch
   * @param format - png or gif
   * @return - The Image if it can be created, null otherwise.
   */
  public Image getImage(final String mathml, final Component comp, final int pointSize, final int DPI, final String format) {
    log.debug("Retrieving mathml image");
    if (_unavailableImage != null) return _unavailableImage;

    // Returns null for null MathML, a null component, or a component with no Graphics, which Swing
    // gives when the component isn't displayable. The Graphics is only a test and is disposed.
    final Graphics graphics = (mathml == null || comp == null) ? null : comp.getGraphics();
    if (graphics == null) return null;
    graphics.dispose();

    final String filteredMathml = MathMLEditor.removeLorvoriaIDAttributes(mathml);
    // Rendering runs on the Swing event thread and the caller waits for the result. Any exception
    // is logged and turns into null.
    return (Image) SwingRunner.runOrInvokeAndWait(new ValueReturnRunnable() {
      public Object doRun() {
        try {
            Object composer = MathMLUtils.setupEquationComposer(filteredMathml, _mathFlowComposerLicenseKey, pointSize, DPI, format);
            Image image = MathMLUtils.getImageFromComposer(composer);
            _baseline = MathMLUtils.getBaselineFromComposer(composer);
          return image;
        } catch (Exception e) {
          log.error("Exception while rendering MathML image.", e);
          return null;
        }
      }
    });
  }

  public File storeImage(String mathml, Component comp, MathMLOptions mathmlOptions) throws IOException {
    return storeImage(mathml, comp, mathmlOptions.getPointSize(), mathmlOptions.getDPI(), mathmlOptions.getFormat());
  }

  public File storeImage(String mathml, Component comp, final int pointSize, final int DPI, final String format) throws IOException {

    Image img = getImage(mathml, comp, pointSize, DPI, format);
    if (img == null) throw new IOException("Unable to create MathML image.");

    return writeMathMLImageToDisk( img, comp, format );
  }

  private File writeMathMLImageToDisk( Image image, Component comp, String format ) throws IOException {
    // TYPE_INT_RGB has no alpha channel, so the rendering is flattened to opaque pixels before it
    // is written out.
    BufferedImage bufImg = new BufferedImage( image.getWidth(comp), image.getHeight(comp), BufferedImage.TYPE_INT_RGB );
    Graphics g = bufImg.getGraphics();
    g.drawImage(image, 0, 0, comp);
    g.dispose();
    // "mathmlequation" is the name prefix for the written file, in the given png or gif format.
    return ImageWriter.writeImageToDisk(bufImg, format, "mathmlequation");
  }
  
   public int getBaseline(){
     return _baseline;
   }
}
