package com.lorvoria.editlive.java2.editor.views.background;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.http.manager.image.HttpImageManager;
import com.lorvoria.editlive.http.manager.image.ImageCallback;
import com.lorvoria.editlive.java2.editor.attributes.impl.view.ViewAttributeSet;
import com.lorvoria.editlive.java2.editor.css.EBackgroundPosition;
import com.lorvoria.editlive.java2.editor.css.EColorValue;
import com.lorvoria.editlive.java2.editor.views.border.BorderUtils;
import com.lorvoria.editlive.java2.http.HttpManagerImpl;
import com.lorvoria.editlive.util.core.CSSUtils;
import com.lorvoria.editlive.util.gui.ViewUtils;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.lang.reflect.Field;
import java.net.URL;

import javax.swing.text.AttributeSet;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Paints a background colour and/or background image for a view.
 * If the paint of this painter can be called before the paint of another painter
 * on the same view then the paints will overlap and it's possible that only one
 * will be seen.  It is the responsibility of the caller to ensure that the paint(s)
 * of any other BackgroundPainter(s) are called after the paint of this one.
 *
 */
public class BackgroundPainter {
    private static final Log log = LogFactory.getLog(BackgroundPainter.class);

    /**
     * These stay null if the reflective lookup fails. _repeat is compared against them by
     * identity.
     */
    private static final Object BACKGROUND_NO_REPEAT;
    private static final Object BACKGROUND_REPEAT_X;
    private static final Object BACKGROUND_REPEAT_Y;

    /**
     * Filled in place by update() and read by getPaintAllocation.
     */
    protected final Insets _margin = new Insets(0, 0, 0, 0);
    protected final Insets _parentPadding = new Insets(0, 0, 0, 0);
    protected static final int UNKNOWN = -1;

    private EBackgroundPosition _position;
    private Color _color;
    private Object _repeat;
    private URL _imageURL;
    private Image _image;
    /**
     * While a load is pending, update() starts no second one. After a failed load, _imageFailed
     * stops all further loads.
     */
    private boolean _loadingImage;
    private boolean _imageFailed;
    private final View _view;
    private int _extraTopMargin;
    private final ViewUtils viewUtils = new ViewUtils();

    static {
        Object bgNoRepeat = null;
        Object bgRepeatX = null;
        Object bgRepeatY = null;
        try {
            // CSS.Value is not public, so its constants are read reflectively.
            Class cssClass = CSS.class;
            Class[] cssValueClasses = cssClass.getDeclaredClasses();
            for (Class cssValueClass : cssValueClasses) {
                if (cssValueClass.getName().equals("javax.swing.text.html.CSS$Value")) {
                    Field field = cssValueClass.getDeclaredField("BACKGROUND_NO_REPEAT");
                    field.setAccessible(true);
                    bgNoRepeat = field.get(null);
                    field = cssValueClass.getDeclaredField("BACKGROUND_REPEAT_X");
                    field.setAccessible(true);
                    bgRepeatX = field.get(null);
                    field = cssValueClass.getDeclaredField("BACKGROUND_REPEAT_Y");
                    field.setAccessible(true);
                    bgRepeatY = field.get(null);
                    break;
                }
            }
        } catch (Exception e) {
          log.error("Failed to get background CSS attribute values.", e);
        }

        BACKGROUND_NO_REPEAT = bgNoRepeat;
        BACKGROUND_REPEAT_X = bgRepeatX;
        BACKGROUND_REPEAT_Y = bgRepeatY;
    }

    public BackgroundPainter(final View view) {
        _view = view;
    }

    /**
     * Re-reads colour, image, repeat, margins and position from the view's attributes. Call it
     * after they change and before paint.
     */
    public void update() {
        AttributeSet viewAttr = _view.getAttributes();

        try {
            _color = EColorValue.parseCSSValue(viewAttr.getAttribute(CSS.Attribute.BACKGROUND_COLOR));

            // A table cell without its own background colour uses its parent's.
            if (_color == null
                    && ElementUtils.isATableCell(_view.getElement())
                    && _view.getParent() != null
                    && _view.getParent().getAttributes() != null) {

                _color = EColorValue.parseCSSValue(_view.getParent().getAttributes().getAttribute(CSS.Attribute.BACKGROUND_COLOR));
            }
        } catch (Exception e) {
            log.debug("An exception occurred while parsing the background color attribute.", e);
        }

        _repeat = viewAttr.getAttribute(CSS.Attribute.BACKGROUND_REPEAT);
        Object url = viewAttr.getAttribute(CSS.Attribute.BACKGROUND_IMAGE);
        if (url != null) {
            try {
                HTMLDocument doc = (HTMLDocument) _view.getDocument();
                // A relative image URL is resolved against the stylesheet base. If this fails, the
                // previous _imageURL is kept.
                _imageURL = CSSUtils.getURL(doc.getStyleSheet().getBase(), url.toString());
            } catch (Exception e) {
                log.debug("Failed to create background image url.", e);
            }
        } else {
            _imageURL = null;
            _image = null;
        }

        if (_imageURL != null && !_loadingImage && !_imageFailed) {
            _loadingImage = true;
            HttpImageManager _imageLoader = new HttpManagerImpl();
            ImageCallback imageCallback = new ImageCallback() {
                public void imageLoaded(Image image, boolean errorOnLoading) {
                    // Runs when the asynchronous load finishes. It repaints only on success and
                    // only once the view has a container.
                    _loadingImage = false;
                    _image = image;
                    _imageFailed = _image == null;
                    // Make sure that the component has been set for the view and repaint.
                    if (!_imageFailed && _view.getContainer() != null) _view.getContainer().repaint();
                }
            };
            _imageLoader.getImageAsync(_imageURL, imageCallback);
        }

        // Only CONTENT elements grow the paint area by their parent's padding. Other views keep
        // zero padding.
        if (ElementUtils.getTag(_view.getElement()) == HTML.Tag.CONTENT) {
            BorderUtils.updatePadding(_parentPadding, viewAttr, _view.getElement());
        }
        BorderUtils.updateMargins(_margin, viewAttr);
        _position = EBackgroundPosition.parseCSSValue(viewAttr.getAttribute(CSS.Attribute.BACKGROUND_POSITION));
    }

    /**
     * Sets an extra margin added to the top margin when computing the paint area.
     */
    public void setExtraTopMargin(int extraTopMargin) {
        _extraTopMargin = extraTopMargin;
    }

    public void paint(final Graphics graphics, final Shape shape) {
        Rectangle alloc = viewUtils.convertToRectangle(shape);

        alloc = getPaintAllocation(alloc);

        // The colour is filled first so the image is drawn over it.
        if (_color != null) {
            graphics.setColor(_color);
            graphics.fillRect(alloc.x, alloc.y, alloc.width, alloc.height);
        }

        Container container = _view.getContainer();
        if (_image != null && container != null) {
            paintBackgroundImage(graphics, alloc, container);
        }
    }

    private void paintBackgroundImage(final Graphics graphics, final Rectangle alloc, final Container container) {
        // The clip is saved here and restored at the end. Intersecting it with alloc keeps tiles
        // from spilling outside the paint area.
        Rectangle clip = graphics.getClipBounds();
        int width = _image.getWidth(container);
        int height = _image.getHeight(container);

        graphics.clipRect(alloc.x, alloc.y, alloc.width, alloc.height);

        float paintX;
        float paintY;

        if (_position != null) {
            paintX = _position.getHorizontalPosition();
            paintY = _position.getVerticalPosition();
            int fontSize = ((ViewAttributeSet)_view.getAttributes()).getFontSize();
            if (_position.isHorizontalPositionRelativeToSize()) {
                // Percentages align the same point of the image and of the area. For example,
                // alloc.x 10, width 200, image 50, 0.5 gives 10 + 100 - 25 = 85, which centres the
                // image.
                paintX = alloc.x + (alloc.width * paintX) - width * paintX;
            } else if (_position.isHorizontalPositionRelativeToFontSize()) {
                // Font-relative offsets are measured from the left of the allocation.
                paintX = alloc.x + paintX * fontSize;
            } else {
                // Offset in pixels from the left of the allocation.
                paintX += alloc.x;
            }
            if (_position.isVerticalPositionRelativeToSize()) {
                paintY = alloc.y + (alloc.height * paintY) - height * paintY;
            } else if (_position.isVerticalPositionRelativeToFontSize()) {
                paintY = alloc.y + paintY * fontSize;
            } else {
                // Offset in pixels from the top of the allocation.
                paintY += alloc.y;
            }
        } else {
            paintX = alloc.x;
            paintY = alloc.y;
        }

        if (_repeat == BACKGROUND_NO_REPEAT) {
            // Don't draw image if it isn't visible for optimisation.
            if ((clip == null || (!(paintX + width <= clip.x || paintY + height <= clip.y || paintX >= clip.x + clip.width || paintY >= clip.y + clip.height)))) {
                graphics.drawImage(_image, ((int) paintX), ((int) paintY), width, height, null, _view.getContainer());
            }
        } else  if (width > 0 && height > 0) {
            // Unless for some impossible reason the image is zero width and/or height avoid the loop.
            // Draw the image several times.
            float maxPaintX;
            float maxPaintY;
            if (_repeat == BACKGROUND_REPEAT_X) {
                maxPaintX = alloc.x + alloc.width;
                // paintY + 1 limits each column to a single tile at paintY, because height is at
                // least 1.
                maxPaintY = paintY + 1;
            } else if (_repeat == BACKGROUND_REPEAT_Y) {
                maxPaintX = paintX + 1;
                maxPaintY = alloc.y + alloc.height;
            } else {
                maxPaintX = alloc.x + alloc.width;
                maxPaintY = alloc.y + alloc.height;
            }
            float spotX;
            // Tiles rightward from paintX to the right edge of the area.
            for (spotX = paintX; spotX <= maxPaintX; spotX += width) {
                paintVerticalRepeat(graphics, alloc, width, height, spotX, paintY, maxPaintY);
            }

            // Repeat-y draws only the column at paintX.
            if (_repeat != BACKGROUND_REPEAT_Y) {
                // Tiles leftward while the tile still covers at least one pixel of the area. For
                // example, alloc.x 0, width 50, paintX 85 draws at 35 and -15, then stops at -65.
                for (spotX = paintX - width; spotX >= alloc.x - width + 1; spotX -= width) {
                    paintVerticalRepeat(graphics, alloc, width, height, spotX, paintY, maxPaintY);
                }
            }
        }
        graphics.setClip(clip);
    }

    /**
     * Margins shrink the area and the parent's padding grows it back. For example, x 0, width 100,
     * margins 5/5, padding 3/3 gives x 2, width 96. The extra top margin acts like part of the top
     * margin.
     */
    Rectangle getPaintAllocation(final Rectangle alloc) {
        // Apply margin to shift the starting point for a paint.
        // Apply margins and parent padding to grow the paint area.
        int marginTop = _margin.top + _extraTopMargin;
        return new Rectangle(alloc.x + _margin.left - _parentPadding.left,
                alloc.y + marginTop - _parentPadding.top,
                alloc.width - (_margin.left + _margin.right) + _parentPadding.left + _parentPadding.right, 
                alloc.height - (marginTop + _margin.bottom) + _parentPadding.top + _parentPadding.bottom);
    }

    private void paintVerticalRepeat(final Graphics graphics, final Rectangle alloc, final int width, final int height, final float spotX, final float paintY, final float maxPaintY) {
        float spotY;
        for (spotY = paintY; spotY <= maxPaintY; spotY += height) {
            graphics.drawImage(_image, ((int) spotX), ((int) spotY), width, height, null, _view.getContainer());
        }

        if (_repeat != BACKGROUND_REPEAT_X) {
            // Starting point must be adjusted up one so that the top pixel of the image is drawn
            // at the top of the view's inside bounds.
            for (spotY = paintY - height; spotY >= alloc.y - height + 1; spotY -= height) {
                graphics.drawImage(_image, ((int) spotX), ((int) spotY), width, height, null, _view.getContainer());
            }
        }
    }
}
