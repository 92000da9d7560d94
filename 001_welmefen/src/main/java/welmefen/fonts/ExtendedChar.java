package welmefen.fonts;

import java.awt.Font;
import java.awt.Image;

/**
 A character together with its font, font block and metrics.
*/
public class ExtendedChar {
    private char           charCode   = '\u0000';
    private Font           fn         = null;
    private Image          charImage  = null;
    private int            fontBlock;
    private CharInfo       fontInfo   = new CharInfo();
    private boolean        isSystem=true;

    /** The offset at which the character is drawn relative to default. **/
    public int vadjust=0;


    /**
     * Creates a character for the given font block.
     * @param code A Unicode value identifying the character to be cached.
     * @param fontBlock The block this character belongs to; normally 0 for
     * system fonts
     */
    public ExtendedChar( char code, int fontBlock ) {
        charCode = code;
        this.fontBlock = fontBlock;
        if (this.fontBlock != 0)
            isSystem=false;
    }

    /**
     * Return the Font associated with this character.
     */
    public final Font getFont() {
        return fn;
    }

    /**
     * Store this font as the font associated with this character.  <br>
     * Calling this method implicitly calls FontBroker.register() to re-register
     * this character.
     * @param f The font to store:  its size is stored in the register
     * structure as well.
     * @see FontBroker#register
     */
    public final void setFont( Font f ) {
        fn = f;
        FontBroker.register( this );
        fontInfo.p = fn.getSize();
    }

    /**
     * Store this font as the font associated with this character.
     * Calling this method implicitly calls FontBroker.register() to re-register
     * this character.
     * @param _fn a fallback font
     * @param reg registration code
     * @see FontBroker#register
     */
    public final void setFont( Font _fn, int reg ) { setFont(_fn, reg, false); }

    /**
     * Store this font as the font associated with this character.
     * Calling this method implicitly calls FontBroker.register() to re-register
     * this character.
     * @param _fn a fallback font
     * @param reg registration code
     * @param use_family true if it ok to use a font family
     * @see FontBroker#register
     */
    public final void setFont( Font _fn, int reg, boolean use_family ) {
        boolean done = false;
        if( use_family ) {
            String family = "";
            family = FontBroker.getFontFamily( charCode );
            if ( family!=null && family.length()>0) {
                Font fs = FontBroker.getFontByKey( family + "-p" + _fn.getSize() + "-s" + _fn.getStyle() );
                boolean isDisp = FontBroker.isCharDisplayable( fs, charCode );
                boolean inPUA = ( charCode>=0xE000 && charCode<=0xF8FF );
                if ( !inPUA && isDisp ) {
                    fn = fs;
                    setFontBlock( 0 );
                    reg = 3;
                    done = true;
                }
            }
            if ( !done ) {
                reg = 1;
            }
        }
        if( !done ) {
            fn=_fn;
        }
        FontBroker.register( this, reg );
        fontInfo.p=fn.getSize();

    }

    /**
     * Return the character stored for this ExtendedChar.
     */
    public final char getChar() { return charCode; }


    //----------------------------------------------------------------------
    // Allow this to access the CharInfo information.  These will be used by
    // various classes, so make it simple to get at it.

    /** Get the font size of this character. **/
    public final int getSize() { return( fontInfo.p ); }

    /**
     Return the advance distance of this character.
     @return The distance from the beginning of this character to the next character.
     */
    public final int getAdvance() { return( fontInfo.aw ); }

    /**
     Return the bearing of the left side of this character.  This is the distance from the beginning of the advance width to the left most pixel of this character.  For example, the character j might normally have a left bearing of 1 while the character J would have a left bearing of 0.
     @return The distance from the left borde of the rectangle built from this ExtendedChar's advance width to the beginning of the black pixel.
     */
    public final int getLSB() { return( fontInfo.lsb ); }

    /**
     Return the bearing of the right side of this character.  This is the distance from the rightmost black pixel to the end of the advance width.  It may be positive or negative depending upon the text.
     @return The distance from the rightmost black pixel to the right border of this character's rectangle.
     */
    public final int getRSB() { return( fontInfo.rsb ); }

    /**
     Return the image associated with this character.
     */
    public final Image getCharImage() { return( charImage ); }

    /**
     Set the image to associate with this ExtendedChar.
     */
    public final void setCharImage( Image c ) { charImage = c; }

    /**
     Obtain the numeric value identifying the font block that this character belongs to.
     * Often this will simply return the system block, which is block 0.
     * @return The font block.
     */
    public final int getFontBlock() { return fontBlock; }

    /**
     * Set the Font block that this character belongs to.
     * <BR>
     * Note that this method does NOT re-register the character with the FontBroker automatically.  It is therefore up to you to ensure that you re-register this ExtendedChar with the FontBroker should this font block change.
     */
    public final void setFontBlock( int _block ) {
        fontBlock = _block;
        if (fontBlock!=0)
            isSystem=false;
        else
            isSystem=true;
    }


    //*******************************************************************
    // Some more accessor methods for the CharInfo object.
    //*******************************************************************

    /** Return the CharInfo object for this character. **/
    public final CharInfo getCharInfo() { return fontInfo; }
    public final void setCharInfo( CharInfo ci ) { fontInfo = ci; }

    /** Get the width of the rectangle that bounds this character. This relates to the raster graphic itself and thesize of the bounding rectangle, not the proper font metrics. **/
    public final int getWidth() { return( fontInfo.w ); }
    public final void setWidth( int w ) { fontInfo.w = w; }

    /** Get the height of the rectangle that bounds this character. This relates to the raster graphic and the size of the bounding rectangle, not the font metrics. **/
    public final int getHeight() { return( fontInfo.h ); }
    public final void setHeight( int h ) { fontInfo.h = h; }

    /** Get the vertical distance between the top of the ascender and the baseline where this character is placed. **/
    public final int getAscent() { return( fontInfo.ascent ); }
    public final void setAscent( int ascent ) { fontInfo.ascent = ascent; }

    /** Get the vertical distance between the lowest point of the descender and the baseline where this character is placed. **/
    public final int getDescent() { return( fontInfo.descent ); }
    public final void setDescent( int descent ) { fontInfo.descent = descent; }

    /**
     Identify the ExtendedChar as originating from a system font.
     @return "true" if from a system font, false otherwise.
     */
    public final boolean isSystemFont() {
        return isSystem;
    }
    public String toString() {
        return charCode + " val = " + (int) charCode + " fb = " + fontBlock + " fn="+fn ;
    }
}
