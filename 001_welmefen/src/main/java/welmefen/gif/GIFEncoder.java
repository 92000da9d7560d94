package welmefen.gif;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * This class encodes an image into a GIF file.
 *
 */

public class GIFEncoder{

  /**
   * Width and height are kept as shorts, so the constructors cap both at 32767 before casting.
   */
  short          width_;
  short          height_;
  int            numColors_;
  byte[]         pixels_;
  byte[]         colors_;
  ScreenDescriptor sd_;
  ImageDescriptor id_;
  boolean        hasTransparency = false;
  Vector         appData = null;
  byte[]         transpColor = { (byte)0xFF, (byte)0xFF, (byte)0xFF };

  /**
   * This constructor takes an Image object as the input.
   * Images wider or higher than 32767 pixels are rejected.
   * @param img the image object
   * @exception AWTException AWTException
   */

  public GIFEncoder( Image img)
    throws AWTException
  {
    if (img.getWidth(null) > 32767){
        throw new AWTException("The image width has exceeded 32767 pixels, " +
                               "please decrease it by adjusting equation settings.");
    }
    if (img.getHeight(null) > 32767){
        throw new AWTException("The image height has exceeded 32767 pixels, " +
                               "please decrease it by adjusting equation settings.");
    }

    width_  = (short) img.getWidth(null);
    height_ = (short) img.getHeight(null);

    // PixelGrabber fills this array row by row with scansize width_, so pixel (x, y) lands at
    // y*width_ + x.
    int pixels[] = new int[width_ * height_];
    PixelGrabber grabber = new PixelGrabber( img,
                                             0,
                                             0,
                                             width_,
                                             height_,
                                             pixels,
                                             0,
                                             width_);

    try{
      // A false result means the grab did not complete, and the image is rejected.
      if( grabber.grabPixels() != true){
        throw new AWTException("Grabber returned false: " + grabber.status());
      }
    } catch(InterruptedException e){
      Thread.currentThread().interrupt();
      throw new AWTException("Interrupted while grabbing pixels");
    };

    // The channel arrays are indexed [x][y], column first, which is the layout ToIndexedColor and
    // the RGB constructors expect.
    byte r[][] = new byte[width_][height_];
    byte g[][] = new byte[width_][height_];
    byte b[][] = new byte[width_][height_];

    int index = 0;

    for( int j=0; j<height_; j++){
      for( int i=0; i<width_; i++){
        // Each grabbed int packs one colour per byte, with red in bits 16-23, green in 8-15 and
        // blue in 0-7; any alpha in the top byte is dropped.
        r[i][j] = (byte) ((pixels[index] >> 16) & 0xff);
        g[i][j] = (byte) ((pixels[index] >>  8) & 0xff);
        b[i][j] = (byte) ((pixels[index]      ) & 0xff);
        index++;
      }
    }

    ToIndexedColor( r, g, b);
  }

  /**
   * This constructor takes RGB pixel data as the input.
   * @param red   the array of red values
   * @param green the array of green values
   * @param blue  the array of blue values
   * @exception AWTException AWTException
   */

  public GIFEncoder( byte red[][],
                     byte green[][],
                     byte blue[][])
    throws AWTException
  {
    // Width is taken from the first index and height from red[0], so at least one column is
    // required, and green and blue must have the same shape.
    width_  = (short)red.length;
    height_ = (short)red[0].length;
    ToIndexedColor( red, green, blue);
  }

  /**
   * This constructor takes an Image object as the input.
   * Also, it tries to make the specified color transparent.
   * Images wider or higher than 32767 pixels are rejected.
   * @param img the image object
   * @param transpRed - red component of the transparent color
   * @param transpGreen - green component of the transparent color
   * @param transpBlue - blue component of the transparent color
   * @exception AWTException AWTException
   */
  public GIFEncoder(Image img,
                    byte transpRed, 
                    byte transpGreen,
                    byte transpBlue)
  throws AWTException{

    // This flag must be set before ToIndexedColor runs so that palette entry 0 is reserved for the
    // transparent colour.
    hasTransparency = true;

    transpColor[0] = transpRed;
    transpColor[1] = transpGreen;
    transpColor[2] = transpBlue;


 
    if (img.getWidth(null) > 32767){
        throw new AWTException("The image width has exceeded 32767 pixels, " +
                               "please decrease it by adjusting equation settings.");
    }
    if (img.getHeight(null) > 32767){
        throw new AWTException("The image height has exceeded 32767 pixels, " +
                               "please decrease it by adjusting equation settings.");
    }
    width_  = (short) img.getWidth(null);
    height_ = (short) img.getHeight(null);

    int pixels[] = new int[width_ * height_];
    PixelGrabber grabber = new PixelGrabber( img,
                                             0,
                                             0,
                                             width_,
                                             height_,
                                             pixels,
                                             0,
                                             width_);

    try{
      if( grabber.grabPixels() != true){
        throw new AWTException("Grabber returned false: " + grabber.status());
      }
    } catch(InterruptedException e){
      Thread.currentThread().interrupt();
      throw new AWTException("Interrupted while grabbing pixels");
    };

    byte r[][] = new byte[width_][height_];
    byte g[][] = new byte[width_][height_];
    byte b[][] = new byte[width_][height_];

    int index = 0;

    for( int j=0; j<height_; j++){
      for( int i=0; i<width_; i++){
        r[i][j] = (byte) ((pixels[index] >> 16) & 0xff);
        g[i][j] = (byte) ((pixels[index] >>  8) & 0xff);
        b[i][j] = (byte) ((pixels[index]      ) & 0xff);
        index++;
      }
    }

    ToIndexedColor( r, g, b);

  }



  /**
   * This constructor takes RGB pixel data as the input.
   * @param red   the array of red values
   * @param green the array of green values
   * @param blue  the array of blue values
   * @param transpRed - red component of the transparent color
   * @param transpGreen - green component of the transparent color
   * @param transpBlue - blue component of the transparent color
   * @exception AWTException AWTException
   */

  public GIFEncoder( byte red[][],
                     byte green[][],
                     byte blue[][],
                     byte transpRed, 
                     byte transpGreen,
                     byte transpBlue)
    throws AWTException{

   // This flag must be set before ToIndexedColor runs so that palette entry 0 is reserved for the
   // transparent colour.
   hasTransparency = true;

   transpColor[0] = transpRed;
   transpColor[1] = transpGreen;
   transpColor[2] = transpBlue;


   width_  = (short)red.length;
   height_ = (short)red[0].length;
   
   ToIndexedColor( red, green, blue);

  }


  /**
   * Encode the image as a GIF89a and write it to the stream.
   * The stream is closed afterwards.
   * @param out the stream to write the GIF to
   */
  public void Write( OutputStream out) throws IOException{
    try{
      // Blocks are written in GIF order: header, screen descriptor, colour table, optional
      // transparency block, image, application data, trailer.
      BitUtils.WriteString( out, "GIF89a" );
      new ScreenDescriptor( width_, height_, numColors_).Write( out);

      // colors_ has already been trimmed to numColors_ RGB triples.
      out.write( colors_, 0, colors_.length);

      if ( hasTransparency == true)
      {
        // This block is written only when a transparent colour was given, and always before the
        // image descriptor it applies to.
        PictureModifier pm = new PictureModifier();
        pm.Write( out);
      }


      // ',' is the GIF image separator.
      new ImageDescriptor( width_, height_, ',').Write( out);

      byte codeSize = BitUtils.BitsNeeded( numColors_);
      // The GIF LZW minimum code size may not be below 2, so a two-colour image still uses 2.
      if( codeSize == 1){
	codeSize++;
      }

      out.write( codeSize);

      LZWCompressor.LZWCompress( out, codeSize, pixels_);
      // A zero-length block ends the image data.
      out.write(0);
 
      if (appData != null){ //if application data exists write it in the stream
          ApplicationExtension ae = new ApplicationExtension(); 
          // The queued application data is drained as it is written, so a second Write emits none.
          while (!appData.isEmpty()){
              ae.Write(out, (String[])appData.remove(0));
          }
      }
      
      // ';' is the GIF trailer; the zero sizes are placeholders.
      ImageDescriptor eod = new ImageDescriptor( (short)0,
						 (short)0, 
						 ';');
      eod.Write( out);
      out.flush();
    }
    finally{
      // The stream is always closed, even after a failure; close errors are printed, not thrown.
      try{
	out.close();
      }
      catch( IOException e){
	System.out.println("Problems closing the GIF file!");
        System.out.println(e);
      }
    }
  }

  /**
   * This method builds a palette of at most 256 colours plus one index byte per pixel, stored row
   * by row in pixels_.
   */
  void ToIndexedColor( byte r[][], byte g[][], byte b[][])
    throws AWTException
  {
    pixels_ = new byte[ width_ * height_];
    colors_ = new byte[ 256 * 3];
    int numColors = 0;
    int offset = 0;

   
    // With transparency, entry 0 is the transparent colour, so image pixels of exactly that colour
    // become index 0.
    if( hasTransparency == true){
       colors_[0] = transpColor[0];
       colors_[1] = transpColor[1];
       colors_[2] = transpColor[2];
       
       numColors = 1;
    }
    
    for( int x=0; x<width_; x++){
      for( int y=0; y<height_; y++){
        int c;
        int i;
        // look the color up in the palette built so far
          for( i=0;
               (i<numColors) &&
                 (r[x][y] != colors_[i*3+0] ||
                   g[x][y] != colors_[i*3+1] ||
                   b[x][y] != colors_[i*3+2]);
          i++ );
	  
          // Once 256 entries are in use, any colour not already in the palette is written as index
          // 255.
          if( i > 255){ // Just in case.
          i = 255;
          }
          
        c = i;
        // The offset is row-major, for example x=3, y=2 in a 10-wide image gives 23.
        offset = y*width_+x;
        pixels_[offset] = (byte)(c&0xff);
        // Could be a new color.
        if( c==numColors){
	  colors_[c*3+0] = r[x][y];
	  colors_[c*3+1] = g[x][y];
	  colors_[c*3+2] = b[x][y];
	  numColors++; 
        }
      }
    }
    // The size is always a power of two, and the table is trimmed to that many triples, which can
    // be at most 256 (768 bytes).
    numColors_ = 1 << BitUtils.BitsNeeded( numColors);
    byte temp[] = new byte[ numColors_ * 3];
    System.arraycopy( colors_, 0, temp, 0, numColors_ * 3);
    colors_ = temp;
  }

 /**
  * this method would allow the user to set some application specific data in the GIF file
  * the values for the appData vector are presented
  *  at position  0  Application Identifier
  *  at position  1  Authentication Code
  *  at position  2  Actual Data
  */
  public void setApplicationData(String applicationIdentifier, String authenticationCode, String actualData ){
      // Each call queues one three-string entry, and the entries are written in call order.
      if (appData == null){
          appData = new Vector();
      }
      String[] tmpData = {applicationIdentifier, authenticationCode, actualData};
      appData.add(tmpData);
  }

}//end class GIFEncoder
