/*
 * Draws the marker beside one list item: an image from list-style-image when it loads, otherwise a
 * CSS shape or a decimal, alphabetic or roman label. The constructor reads the list's attributes
 * once. It downloads the list-level image and keeps the list-style-type as a fallback. EListView
 * calls paint for each item with a running index, and the item's own image or style type can
 * override the list's. Markers sit in a gap before the item's left edge for left-to-right text, or
 * after its right edge otherwise, with the vertical position taken from the alignment of the
 * item's first line.
 */
package com.lorvoria.editlive.java2.editor.views.list;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorEventBroadcaster;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.css.URLValue;
import com.lorvoria.editlive.java2.editor.lists.ListTypeConverter;
import com.lorvoria.editlive.java2.http.HttpManagerImpl;
import com.lorvoria.editlive.util.core.Ferret;
import com.lorvoria.editlive.util.core.URLUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.net.URL;
import java.util.StringTokenizer;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyledDocument;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

/*package*/ class EListPainter implements Ferret
{
    private static final Log log = LogFactory.getLog(EListPainter.class);

    /**
     * Side length in pixels of square, circle and disc bullets.
     */
    static final int BULLET_SIZE = 6;
    /**
     * Pixels between a marker and the item edge chosen by getBulletPosition.
     */
    static final int BULLET_GAP = 5;

    private AttributeSet _attrs;
    /**
     * List-level image, null when there is no URL or the download failed.
     */
    private Icon _image;
    /**
     * Kept so that an item whose own image URL equals it reuses _image instead of loading it
     * again.
     */
    private String _imageURL;
    /**
     * Set only when no list image loaded; getChildType falls back to it.
     */
    private String _type;
    private EditorEventBroadcaster _edCommand;
    private StyleSheet _stylesheet;
    
    /**
     * The package-private constructor fixes this to true and leaves every other field null.
     */
    final boolean _isLTR;
    
    EListPainter()
    {
    	_isLTR = true;
    }

    public EListPainter(EditorEventBroadcaster edCommand, AttributeSet attrs, StyleSheet styleSheet, boolean isLTR)
    {
        _attrs = attrs;
        _edCommand = edCommand;
        _stylesheet = styleSheet;
        _isLTR = isLTR;

        // Only a URLValue counts here; any other value leaves the list without an image.
        Object val = _attrs.getAttribute(CSS.Attribute.LIST_STYLE_IMAGE);
        if (val instanceof URLValue){
            _imageURL = ((URLValue)val).getURL();
        }
        else {
            _imageURL = null;
        }

        _type = null;
        _image = getImageForURL(edCommand, styleSheet, _imageURL);
        // The style type is read only when no image loaded.
        if (_image == null && _attrs.getAttribute(CSS.Attribute.LIST_STYLE_TYPE) != null)
        {
            _type = _attrs.getAttribute(CSS.Attribute.LIST_STYLE_TYPE).toString();
        }
    }

    private ImageIcon getImageForURL(final EditorEventBroadcaster edCommand, final StyleSheet styleSheet, final String imgstr)
    {
        // A null URL or "none" means no image.
        if (imgstr == null || imgstr.equals("none"))
        {
            return null;
        }
        String tmpstr = null;
        try
        {
            // Splitting on parentheses takes what is inside url(...): "url(a.png)" yields "url"
            // then "a.png", and the second token replaces the first; a bare "a.png" is a single
            // token and stays as it is.
            StringTokenizer st = new StringTokenizer(imgstr, "()");
            if (st.hasMoreTokens())
            {
                tmpstr = st.nextToken();
            }
            if (st.hasMoreTokens())
            {
                tmpstr = st.nextToken();
            }

            // Without a style sheet base the string must already be an absolute URL, or new URL
            // throws.
            if (styleSheet.getBase() != null)
            {
                tmpstr = URLUtils.combineURL(styleSheet.getBase().toString(), tmpstr);
            }

            URL u = new URL(tmpstr);

            // paint calls this method for items with their own image URL, so that request repeats
            // on every paint of such an item.
            HttpManagerImpl httpManager = new HttpManagerImpl();
            Image img = httpManager.getImage(u);
            
            if (img != null)
            {
                return new ImageIcon(img);
            }
            else
            {
                return null;
            }
        }
        catch (Exception e)
        {
            // Any failure, from a malformed URL to a failed fetch, is logged at debug level and
            // gives null, so the caller draws a bullet instead.
            log.debug("Failed to download list style image: " + tmpstr, e);
            return null;
        }
    }

    /**
     * Method used to paint the list items, bullets and numbering inclusive.
     *
     * @param g        the Graphics object
     * @param alloc    the container where the list is laid out
     * @param listView the parent ListView
     */
    public void paint(Graphics g, Rectangle alloc, EListView listView, View child, int liIndex)
    {
        Container container = listView.getContainer();
        // Stays 0 unless the item's first line is found, which puts the marker at the item's top.
        float align = 0.0f;
        if (child.getViewCount() > 0)
        {
            View pView = child.getView(0);
            Object cName = ElementUtils.getTag(pView.getElement());
            // When the item starts with a nested OL or UL, its alignment is not used.
            if (cName != HTML.Tag.OL && cName != HTML.Tag.UL && pView.getViewCount() > 0)
            {
                //use the vertical alignment of the first line of the item
                Shape shape = child.getChildAllocation(0, alloc);
                if (shape != null)
                {
                    shape = pView.getChildAllocation(0, shape);
                    View pChild = pView.getView(0);
                    if (shape != null && pChild.getViewCount() > 0)
                    {
                        // The Y-axis alignment of the first line row says how far down the item
                        // the marker's bottom or baseline should sit.
                        align = pChild.getAlignment(View.Y_AXIS);
                        //Since the EListPainter has already run, this view's allocation may
                        //not match what we've calculated. If it doesn't, update it to what
                        //we would've calculated.
                        updateAllocation(alloc, pChild, shape);
                    }
                }
            }
        }

        Icon icon = _image;
        String childImageURL = getChildImage(child);
        //an item with its own image URL loads that image instead of the list's
        if (childImageURL != null && !childImageURL.equals(_imageURL))
        {
            icon = getImageForURL(_edCommand, _stylesheet, childImageURL);
        }

        // An image marker takes priority over any style type and returns before font and colour
        // are set for text markers.
        if (icon != null)
        {
            drawIcon(g, alloc, align, container, icon);
            return;
        }

        // no image, use some type of bullet

        String childtype = getChildType(child);
        // Labels use the item's own font so that numbers match its text.
        Font font = ((StyledDocument)child.getDocument()).getFont(child.getAttributes());
		if ( font != null ) {
			g.setFont(font);
		}

		StyleSheet styleSheet = ((HTMLDocument)child.getElement().getDocument()).getStyleSheet();
		
		setBulletPointColor(g, child, styleSheet);
		int x = getBulletPosition(alloc, BULLET_SIZE);
        // For alloc.y 100, height 20 and align 0.8 the bullet's top is 100 + 16 - 6 = 110, putting
        // its bottom at the alignment point. The max stops it rising above the item.
        int y = Math.max(alloc.y, alloc.y + (int) (align * alloc.height) - BULLET_SIZE);
        
        // antialias the bullets
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        
        // Any type string that matches none of these branches draws nothing, the same as "none".
        if (childtype.equals("square")) {
            g.fillRect(x, y, BULLET_SIZE, BULLET_SIZE);
            
        } else if (childtype.equals("circle")) {
            g.drawOval(x, y, BULLET_SIZE, BULLET_SIZE);
            
        } else if (childtype.equals("disc")) {
            g.fillOval(x, y, BULLET_SIZE, BULLET_SIZE);
            
        } else if (childtype.equals("decimal")) {
            drawLetter(container, g, '1', alloc, align, liIndex);
            
        } else if (childtype.equals("lower-alpha")) {
            drawLetter(container, g, 'a', alloc, align, liIndex);
            
        } else if (childtype.equals("upper-alpha")) {
            drawLetter(container, g, 'A', alloc, align, liIndex);
            
        } else if (childtype.equals("lower-roman")) {
            drawLetter(container, g, 'i', alloc, align, liIndex);
            
        } else if (childtype.equals("upper-roman")) {
            drawLetter(container, g, 'I', alloc, align, liIndex);
            
        } else if (childtype.equals("none")) {
            //nothing should be painted
        }
        
        // antialias off
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    void setBulletPointColor(Graphics g, View child, StyleSheet stylesheet)
    {
        // The bullet uses the item's CSS foreground colour as resolved by the style sheet.
        Color foreground = stylesheet.getForeground(child.getAttributes());
        
        g.setColor(foreground);
    }

    /**
     * This updates the allocation to match what we would have calculated before
     * the EListPainter was run. 
     */
    void updateAllocation(Rectangle alloc, View pChild, Shape parent)
    {
        // alloc is changed in place, so the caller's rectangle then describes the first line. Its
        // y and height come from the last child with a positive height, its x from the first
        // child, and its width is the sum of all widths: children 30 and 40 wide starting at x 10
        // give x 10 and width 70.
        for (int i = 0; i < pChild.getViewCount(); i++)
        {
            Shape shape = parent.getBounds();
            shape = pChild.getChildAllocation(i, shape);
            if (shape != null)
            {
                Rectangle tempRect = shape instanceof Rectangle ? (Rectangle) shape : shape.getBounds();
                if (tempRect.height > 0)
                {
                    alloc.y = tempRect.y;
                    alloc.height = tempRect.height;
                }
                if (i == 0)
                {
                    alloc.x = tempRect.x;
                    alloc.width = tempRect.width;
                }
                else
                {
                    alloc.width += tempRect.width;
                }
            }
        }
    }

    private void drawIcon(Graphics g, Rectangle alloc, float align, Component c, Icon image)
    {
        // Colour is set to black before the icon is painted.
        g.setColor(Color.black);
        
        int x = getBulletPosition(alloc, image.getIconWidth());
        // Like the bullets, the image's bottom edge sits at the alignment point but never above
        // the item's top.
        int y = Math.max(alloc.y, alloc.y + (int) (align * alloc.height) - image.getIconHeight());
        
        image.paintIcon(c, g, x, y);
    }

    private void drawLetter(Component c, Graphics g, char letter, Rectangle alloc, float align, int index)
    {
        g.setColor(Color.black);
        //Format the item number string and add the dot on the side matching the text direction
        String str = formatItemNum(index, letter);
        str = addDotToLetter(str);
        FontMetrics fm = g.getFontMetrics();
        
        int stringwidth = fm.stringWidth(str);
        int x = getBulletPosition(alloc, stringwidth);
        // y is the text baseline: at least the ascent below the top, otherwise at the alignment
        // point. With ascent 12, height 20 and align 0.8 it is max(y+12, y+16), so y+16.
        int y = Math.max(alloc.y + fm.getAscent(), alloc.y + (int) (alloc.height * align));
        
        g.drawString(str, x, y);
    }

    String addDotToLetter(String str)
    {
        // Right-to-left text puts the dot first: "3" becomes ".3".
        if(_isLTR)
        	return str + ".";
        else
        	return "." + str;
    }

    /**
     * 
     * @param alloc
     * @param bulletWidth - e.g. bullet width or string width
     * @return the x position at which to draw the bullet
     */
    int getBulletPosition(Rectangle alloc, int bulletWidth) {
		// Left-to-right: alloc.x 40 and a width of 6 give 40 - 6 - 5 = 29. Right-to-left: x 40 and
		// width 200 give 245, whatever the marker's width.
		return _isLTR ? 
			alloc.x - bulletWidth - BULLET_GAP : alloc.x + alloc.width + BULLET_GAP;
	}
    
    protected String formatItemNum(int itemNum, char type)
    {
        String formattedNum;
        boolean uppercase = false;

        // Any type character not listed falls back to plain decimal; the uppercase variants reuse
        // the same conversion and upper-case its result.
        switch (type)
        {
            case 'a':
                formattedNum = formatAlphaNumerals(itemNum);
                break;

            case 'A':
                uppercase = true;
                formattedNum = formatAlphaNumerals(itemNum);
                break;

            case 'i':
                formattedNum = formatRomanNumerals(itemNum);
                break;

            case 'I':
                uppercase = true;
                formattedNum = formatRomanNumerals(itemNum);
                break;

            case '1':
            default:
                formattedNum = String.valueOf(itemNum);
                break;
        }

        if (uppercase)
        {
            formattedNum = formattedNum.toUpperCase();
        }

        return formattedNum;
    }

    private String formatAlphaNumerals(int itemNum)
    {
        return ListTypeConverter.convertToAlphabetic(itemNum);
    }

    private String formatRomanNumerals(int num)
    {
        return ListTypeConverter.convertToRoman(num);
    }

    private String getChildType(View childView)
    {
        // The marker type is resolved in this order: the item's list-style-type, then the item's
        // list-style value compared whole as text, then the list's _type, then decimal under an OL
        // parent and disc under any other parent.
        AttributeSet childViewAttributes = childView.getAttributes();
        Object childtype = childViewAttributes.getAttribute(CSS.Attribute.LIST_STYLE_TYPE);

        if (childtype == null) // not set directly on element
        {
            childtype = childViewAttributes.getAttribute(CSS.Attribute.LIST_STYLE);
        }

        if (childtype == null) //css property not set at all
        {
            if (_type == null)
            {
                View v = childView.getParent();
                // The tag of the parent view's element decides the default, so an item under a UL
                // or any other parent gets a disc.
                if (v.getElement().getAttributes().getAttribute(AttributeSet.NameAttribute) ==
                        HTML.Tag.OL)
                {
                    childtype = "decimal";
                }
                else
                {
                    childtype = "disc";
                }
            }
            else // use the list view's type
            {
                childtype = _type;
            }
        }

        return childtype.toString();
    }

    private String getChildImage(View childView)
    {
        // A URLValue or a plain String counts as the item's own image; any other value means none.
        Object val = childView.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_IMAGE);
        if (val instanceof URLValue)
        {
            return ((URLValue)val).getURL();
        }
        else if (val instanceof String)
        {
            return (String)val;
        }
        else
        {
            return null;
        }
    }
}
