/*
 * Renders an HTML img element inside a Swing text editor. It turns src into a URL against the
 * document base, then takes the image from a shared content cache or fetches it over HTTP
 * asynchronously. It sizes the image from HTML or CSS width and height, or from the image's own
 * dimensions, and paints it with highlights, background, borders, selection or crop overlay,
 * annotations and a link badge. A bit field, state, defers the work: construction, parent changes
 * and document changes set reload flags, and refreshIfNeeded, called from paint, getPreferredSpan,
 * getAttributes and getImage, clears them by reloading the image or re-reading attributes.
 * ImageLoadCallback and ImageUpdateObserver report load results and size updates, then request
 * relayout and repaint on the event thread through safePreferenceChanged.
 */
package com.lorvoria.editlive.java2.editor.image;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.cache.Cacheable;
import com.lorvoria.cache.CachedItem;
import com.lorvoria.cache.ContentCache;
import com.lorvoria.collections.immutable.ImmutableInsets;
import com.lorvoria.types.TypeKeys;
import com.lorvoria.editlive.broadcast.Broadcaster;
import com.lorvoria.editlive.cssstyle.CssAttributeConverter;
import com.lorvoria.editlive.editable.ContentEditableChecker;
import com.lorvoria.editlive.http.manager.image.ImageCallback;
import com.lorvoria.editlive.java2.http.CachingHttpManager;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.html.attributes.AttributeCopier;
import com.lorvoria.editlive.java2.editor.flow.FloatManager;
import com.lorvoria.editlive.java2.editor.flow.FloatableView;
import com.lorvoria.editlive.java2.editor.views.AnnotatableView;
import com.lorvoria.editlive.java2.editor.layout.EditableParagraphView;
import com.lorvoria.editlive.java2.editor.layout.SectionResizer;
import com.lorvoria.editlive.java2.editor.layout.ViewAnnotationManager;
import com.lorvoria.editlive.java2.editor.layout.background.BackgroundPainter;
import com.lorvoria.editlive.java2.editor.layout.ElementView;
import com.lorvoria.editlive.java2.editor.table.UnitStrings;
import com.lorvoria.editlive.events.EventFactory;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.style.length.LengthParser;
import com.lorvoria.editlive.paint.PaintUtils;
import com.lorvoria.editlive.resources.Icons;
import com.lorvoria.editlive.util.core.AttributeUtils;
import com.lorvoria.editlive.util.core.OperationUtils;
import com.lorvoria.editlive.util.core.UrlUtil;
import com.lorvoria.editlive.util.view.ViewUtils;
import com.lorvoria.editlive.common.CursorChangeView;
import com.lorvoria.functional.function.Action2;
import com.lorvoria.functional.function.Callback;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.h.c.a.ActionResult;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.h.f.Suppliers;
import com.lorvoria.geometry.point.Coordinates;
import com.lorvoria.threading.swing.EventQueue;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.image.ImageObserver;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.LayeredHighlighter;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.InlineView;
import javax.swing.text.html.StyleSheet;

/**
 * Leaf view for one img element. The implemented interfaces let float layout, resizing, annotation
 * and cursor code query it.
 */
public class ImageView extends ElementView implements AnnotatableView, FloatableView, ResizableView, CursorChangeView {

    /**
     * Translucent black (alpha 90 of 255) painted over the part of the allocation that lies
     * outside a crop rectangle.
     */
    private static final Color shadowColor = new Color(0,0,0,90);
    /**
     * Upper bound, in pixels, for each arm of a crop corner mark; paintCorners clamps it to the
     * crop's width and height.
     */
    public static final int CORNER_LENGTH = 12;
    /**
     * Badge drawn in the top right corner when the image is inside a link; its size is cached
     * below for the room check and the tooltip hit test.
     */
    private static final ImageIcon cornerIcon = Icons.getCornerIcon();
    private static final int cornerIconHeight = cornerIcon.getIconHeight();
    private static final int cornerIconWidth = cornerIcon.getIconWidth();

    /**
     * Icons shown while the image loads (<code>html.pendingImage</code>)
     * and when it is missing (<code>html.missingImage</code>).
     */
    private static Icon loadingIcon;
    /**
     * Both icons are shared by all views and filled lazily by loadDefaultIcons; if the look and
     * feel has no such entry the field stays null and the lookup is tried again on the next call.
     */
    private static Icon noImageIcon;

    /**
     * Container for the view.
     */
    private View containerView;

    /**
     * Attributes for the view.
     */
    private AttributeSet viewAttributes;
    /**
     * Fallback size used when neither attributes nor the image give a positive dimension. The alt
     * label is also shifted right by DEFAULT_WIDTH so it sits beside the missing-image icon.
     */
    protected static final int DEFAULT_WIDTH = 38;
    protected static final int DEFAULT_HEIGHT = 38;

    /**
     * State of loading the image.
     */
    protected static final int LOADING_FLAG = 1;


    /**
     * Set to true when the width attribute of the fetched size is valid.
     */
    protected static final int WIDTH_FLAG = 4;

    /**
     * Set to true when the height attribute of the fetched size is valid.
     */
    protected static final int HEIGHT_FLAG = 8;

    /**
     * if reload has been called since the last preferenceChanged
     */
    protected static final int RELOAD_FLAG = 16;

    /**
     * if reloadImage has been called since the last preferenceChanged
     */
    protected static final int RELOAD_IMAGE_FLAG = 32;

    private static final Log LOG = LogFactory.getLog(ImageView.class);

    /**
     * Image to render.
     */
    protected Image image;

    /**
     * Width (in pixels) of the image.
     */
    protected int width;

    /**
     * Height (in pixels) of the image.
     */
    protected int height;

    /**
     * State of the view.
     */
    protected int state;
    /**
     * Swing component hosting the view, refreshed in setParent and cleared on detach; it receives
     * repaints and decides whether highlights and selection are painted.
     */
    private Container container;
    /**
     * Computes the border and padding insets read in setPropertiesFromAttributes and paints the
     * borders.
     */
    private ImageBoxLayout cellLayout;

    /**
     * Rectangle for the view. This is the allocation given to paint.
     */
    Rectangle currentAllocation;

    /**
     * This is set to true if createAltView was used to set the size.
     */
    private boolean altSized;

    /**
     * Inset on each side of the image.
     */
    private short leftInset;
    /**
     * Insets are kept as shorts cast from the layout's int values, and they shrink the content box
     * used for the image, the icons and the clip.
     */
    private short rightInset;
    private short topInset;
    private short bottomInset;

    /** Observer that tracks the loading of the image. */
    private ImageObserver imageObserver;

    /** Alternate view to use when image hasn't loaded, or null. */
    private View altView;

    /** Vertical alignment of the child. */
    private float alignmentValue;

    /**
     * imgLoaded becomes true once a load callback has run, whether or not it succeeded; until then
     * paint shows the loading icon. failed marks a null or failed result, and valid is false for a
     * wrapped image.
     */
    protected boolean imgLoaded;
    protected boolean failed;
    protected boolean valid;
    /**
     * Filled by setPropertiesFromAttributes from CSS float or vertical-align, and read by float
     * layout through isFloated and isOnLeft.
     */
    private boolean floated;
    private boolean onLeft;
    /**
     * Resize handles. Null when tracking is off, when the start offset is not content-editable, or
     * after a wrapped image was loaded.
     */
    private SectionResizer selectionHelper;
    private boolean trackingEnabled = true;
    private BackgroundPainter backgroundPainter;
    /**
     * Set together by setCropSelection. A non-null cropSelection makes paint draw the crop overlay
     * instead of the normal selection.
     */
    private boolean showGrid;
    private Rectangle cropSelection;
    /**
     * paint, setPropertiesFromAttributes, getCursorFor and the tooltip code call this manager
     * directly, so setViewAnnotationManager must run before any of them.
     */
    private ViewAnnotationManager annotationManager;
    protected Broadcaster broadcaster;
    /**
     * Queried at each load; when it yields false, images whose URL protocol is remote are blocked
     * and the alt view shows a message instead.
     */
    private final Supplier<Boolean> imageLoadingAllowed;
    
    /**
     * Receives progressive AWT loading notifications for the image currently held by the view; its
     * return value tells AWT whether to keep sending updates.
     */
    public final class ImageUpdateObserver implements ImageObserver {


        /**
         * Always the enclosing view, captured once at construction.
         */
        private ImageView view;

        public ImageUpdateObserver() {
            this.view = ImageView.this;
        }

        /**
         * A stale image is ignored. Error or abort drops the image and falls back to an alt view.
         * Size bits update width and height and request relayout, and frame or full-image bits
         * only repaint. Returning false ends notifications for that image.
         */
        public final boolean imageUpdate(Image img, int flags,
                               int x, int y, int newWidth, int newHeight) {
            // The image was replaced or cleared, for example by a reload, so returning false
            // unsubscribes from the old one.
            if (view.image == null || (view.image != img)) {
                return false;
            }
            // Repaint the old area first so the missing-image icon replaces whatever was drawn.
            if ((flags & (ImageObserver.ERROR | ImageObserver.ABORT)) != 0) {
                if (view.container != null && view.currentAllocation != null) {
                    view.container.repaint(0, view.currentAllocation.x, view.currentAllocation.y,
                                      view.currentAllocation.width, view.currentAllocation.height);
                }
                // Locks the view, the same lock refreshIfNeeded and updateImageSize use when
                // writing these fields.
                synchronized (view) {
                    view.altSized = false;
                    // Identity is checked again inside the lock, because another thread may have
                    // swapped the image after the first check.
                    if (view.image == img) {
                        view.image = null;
                        if ((view.state & WIDTH_FLAG) != WIDTH_FLAG) {
                            view.width = DEFAULT_WIDTH;
                        }
                        if ((view.state & HEIGHT_FLAG) != HEIGHT_FLAG) {
                            view.height = DEFAULT_HEIGHT;
                        }
                        view.altSized = true;
                    }
                    // While the initial load is still being sized (LOADING_FLAG set),
                    // updateImageSize finishes the work, so no alt view or relayout is started
                    // here.
                    if ((view.state & LOADING_FLAG) == LOADING_FLAG) {
                        return false;
                    }
                }
                // The alt view is built outside the lock; createAltView takes the lock itself only
                // to publish the new label.
                view.createAltView();
                view.safePreferenceChanged();
                return false;
            }

            // Bit 1 is set for a height update, bit 2 for a width update.
            short changed = 0;
            if ((flags & ImageObserver.HEIGHT) != 0) {
                changed = 1;
            }
            if ((flags & ImageObserver.WIDTH) != 0) {
                changed |= 2;
            }
            synchronized (view) {
                if (view.image != img) {
                    return false;
                }
                // A set size flag means an attribute fixed that dimension, so the observer's value
                // is copied only when the flag tested here is clear.
                if ((changed & 1) == 1 &&
                        (view.state & WIDTH_FLAG) == 0) {
                    view.width = newWidth;
                }
                if ((changed & 2) == 2 &&
                        (view.state & HEIGHT_FLAG) == 0) {
                    view.height = newHeight;
                }
                // Returning true keeps notifications coming; sizing finishes in updateImageSize,
                // which clears LOADING_FLAG.
                if ((view.state & LOADING_FLAG) == LOADING_FLAG) {
                    return true;
                }
            }
            if (changed != 0) {
                // The document read lock is held around the relayout request and released in
                // finally, so an exception cannot leave the document locked.
                Document document = getDocument();
                try {
                    if (document instanceof AbstractDocument) {
                        ((AbstractDocument)document).readLock();
                    }
                    view.safePreferenceChanged();
                }
                finally {
                    if (document instanceof AbstractDocument) {
                        ((AbstractDocument)document).readUnlock();
                    }
                }

                return true;
            }

            // With no size change, a new animation frame or a complete image only needs a repaint
            // of the last painted area.
            if ((flags & (ImageObserver.FRAMEBITS | ImageObserver.ALLBITS)) != 0 && 
                    view.container != null && view.currentAllocation != null) {
                view.container.repaint(0, view.currentAllocation.x, view.currentAllocation.y, 
                                  view.currentAllocation.width, view.currentAllocation.height);
            }
            // Keep observing until the image is complete or aborted. For example, flags of
            // FRAMEBITS alone return true, so an animation keeps updating, while ALLBITS returns
            // false.
            return ((flags & (ImageObserver.ALLBITS | ImageObserver.ABORT)) == 0);
        }
    }

    /**
     * Tracking enabled by default.
     */
    public ImageView(Element elem) {
        this(elem, true);
    }

    /**
     * No broadcaster, and loading of remote images is always allowed.
     */
    public ImageView(Element elem, boolean trackingEnabled) {
        this(elem, trackingEnabled, null, Suppliers.constant(true));
    }

    /**
     * Creates a new view that represents an img element.
     *
     * @param elem the element to create a view for
     */
    public ImageView(Element elem, boolean trackingEnabled, Broadcaster broadcaster, Supplier<Boolean> imageLoadingAllowed) {
        super(elem);
        this.trackingEnabled = trackingEnabled;
        this.broadcaster = broadcaster;
        this.imageLoadingAllowed = imageLoadingAllowed;
        // The resize helper exists only with tracking on and an editable start offset; the cast
        // requires the document to be an EditorDocument.
        selectionHelper = this.trackingEnabled && ContentEditableChecker.isContentEditableAt((EditorDocument) getDocument(), getStartOffset()) ? new SectionResizer(this, broadcaster) : null;
        imageObserver = new ImageUpdateObserver();
        // Both reload flags start set, so the first refreshIfNeeded loads the image and reads
        // attributes lazily rather than during construction.
        state = RELOAD_IMAGE_FLAG | RELOAD_FLAG;
        cellLayout = new ImageBoxLayout(getElement(), this);
        backgroundPainter = new BackgroundPainter(this);
    }

    /**
     * Builds a view with no element. cellLayout, backgroundPainter, the observer and state stay
     * unset, and trackingEnabled keeps its initializer value.
     */
    ImageView() {
        super(null);
        imageLoadingAllowed = Suppliers.constant(true);
    }

    /**
     * One cache shared by every image view; loadImage looks entries up by the image URL.
     */
    private static final ContentCache imageCache = ContentCache.getInstance();

    /**
     * Returns the alternative text to display if the image can't be found.
     */
    public String getAltText() {
        // Null when the element has no alt attribute, in which case createAltView builds no label
        // unless the image was blocked.
        return getHtmlAttribute(HTML.Attribute.ALT);
    }

    /**
     * Return the URL for the image source,
     * or null if it could not be determined.
     */
    public URL getImageURL() {
        final String src = getHtmlAttribute(HTML.Attribute.SRC);
        return calculateImageURL(src);
    }

    /**
     * Without a document base, src must be an absolute URL. Any failure yields null rather
     * than throwing.
     */
    public URL calculateImageURL(String src) {
        if (src == null) {
            return null;
        }

        URL url = null;
        // The cast requires an HTMLDocument; a null base means src must already be absolute.
        URL base = ((HTMLDocument)getDocument()).getBase();
        if (base == null) {
            try {
                url = new URL(src);
            } catch (MalformedURLException e) {
                LOG.error("Failed to create image url.", e);
                url = null;
            }
        }
        else {
            // Resolve the source against the document base.
            String baseUrl = base.toString();
            try {
                // UrlUtil.resolve combines the base string with src, and the result must still
                // parse as a URL or null is returned.
                String absoluteURI = UrlUtil.resolve(baseUrl, src);
                url = new URL(absoluteURI);
            } catch (MalformedURLException e) {
               LOG.error("Failed to create image url.", e);
               url = null;
            } catch(StringIndexOutOfBoundsException e) {
                // A badly formed base URL can't be used to create a URL object
                LOG.error("Failed to create image url most likely because of a badly formed base URL." , e);
                url = null;
            }

        }
        return url;
    }

    private String getHtmlAttribute(HTML.Attribute attr) {
        final AttributeSet attributes = getElement().getAttributes();
        // The cast assumes attribute values are stored as Strings; an absent attribute yields
        // null.
        return (String)attributes.getAttribute(attr);
    }

    /**
     * What icon to use when the image could not be loaded.
     * @return The icon
     */
    public Icon getNoImageIcon() {
        // Loads lazily; the result is still null if the look and feel defines no such icon.
        loadDefaultIcons();
        return noImageIcon;
    }

    /**
     * What icon to use while the image is loading.
     * @return The icon
     */
    public Icon getLoadingImageIcon() {
        loadDefaultIcons();
        return loadingIcon;
    }

    /**
     * Returns the image, reloading it first if needed.
     */
    public Image getImage() {
        // Because of this refresh, asking for the image can start a load; paint, setSize and
        // updateImageSize depend on that.
        refreshIfNeeded();
        return image;
    }

    /**
     * Returns the  stylesheet to use.
     */
    protected StyleSheet getStyleSheet() {
        HTMLDocument doc = (HTMLDocument) getDocument();
        return doc.getStyleSheet();
    }

    /**
     * Establishes the attributes for the view.
     *
     * @return the  img element attributes
     */
    public AttributeSet getAttributes() {
        // A refresh can rebuild viewAttributes first, so callers always get attributes for the
        // current parent and element state.
        refreshIfNeeded();
        return viewAttributes;
    }

    /**
     * Establishes the properties of the view from its attributes.
     */
    public void setPropertiesFromAttributes() {
        // Runs from refreshIfNeeded when RELOAD_FLAG is set. It rebuilds the cached href, the view
        // attributes, the insets, the vertical alignment and the float side.
        href = getHref();
        StyleSheet styles = getStyleSheet();
        this.viewAttributes = styles.getViewAttributes(this);

        // A view sized as an alt placeholder gets a one pixel solid black border on each side that
        // has no border width.
        if (altSized) {
            this.viewAttributes = fixupBorderAttributes(this.viewAttributes);
        }
        // The layout is refreshed before its insets are read, since they come from it.
        cellLayout.refresh();
        if (backgroundPainter != null) {
            backgroundPainter.refresh();
        }

        ImmutableInsets border = cellLayout.getInsets();
        rightInset = (short)border.right;
        leftInset = (short)border.left;
        bottomInset = (short)border.bottom;
        topInset = (short)border.top;

        ImmutableInsets insets = cellLayout.getInsets();
        topInset = (short)insets.top;
        rightInset = (short) insets.right;
        bottomInset = (short) insets.bottom;
        leftInset = (short) insets.left;

        // Vertical alignment of the view...
        AttributeSet attr = viewAttributes;
        // 1 is the default Y alignment, the bottom edge. For example, "middle" gives 0.5, so the
        // image's centre lines up with the row's alignment line.
        float align = 1;
        Object o;
        if ((o = attr.getAttribute(CSS.Attribute.VERTICAL_ALIGN)) != null) {
            String s = o.toString();

            if ("top".equals(s) || "text-top".equals(s)) {
                align = 0;
            } else if ("middle".equals(s) || "center".equals(s)) {
                align = .5f;
            } else if ("right".equals(s)) {
                align = 0;
            } else if ("left".equals(s)) {
                align = 0;
            }
        }
        alignmentValue = align;
        // Work out whether the image floats, and to which side.
        floated = false;
        // vertical-align left or right also floats the image. CSS float is checked afterwards, so
        // it wins when both are given: vertical-align right with float left floats on the left.
        if ((o = viewAttributes.getAttribute(CSS.Attribute.VERTICAL_ALIGN)) != null) {
            String s = o.toString();

            if ("right".equals(s)) {
                floated = true;
                onLeft = false;
            } else if ("left".equals(s)) {
                floated = true;
                onLeft = true;
            }
        }
        if ((o = viewAttributes.getAttribute(CSS.Attribute.FLOAT)) != null) {
            String s = o.toString();

            if ("left".equals(s)) {
                floated = true;
                onLeft = true;
            } else if ("right".equals(s)) {
                floated = true;
                onLeft = false;
            }
        }
        // Requires the annotation manager to be set.
        updateAnnotationManager();
    }

    /**
     * Gives every undefined border a one pixel solid black line.
     */
    private static AttributeSet fixupBorderAttributes(AttributeSet attributes) {
        // Works on a copy, so the passed set is left untouched. The colour and style lists are
        // walked in step with the width list, so all three must name the sides in the same order.
        MutableAttributeSet set = AttributeCopier.create();
        Iterator colors = CssAttributeConverter.BORDER_COLOR_ATTRIBUTES.iterator();
        Iterator styles = CssAttributeConverter.BORDER_STYLE_ATTRIBUTES.iterator();
        set.addAttributes(attributes);
        for (CSS.Attribute widthAttribute : CssAttributeConverter.BORDER_WIDTH_ATTRIBUTES) {
            CSS.Attribute colorAttribute = (CSS.Attribute) colors.next();
            CSS.Attribute styleAttribute = (CSS.Attribute) styles.next();
            // For example, a missing top border width adds width "1", colour "black" and style
            // "solid" for the top side; sides that already have a width keep their own colour and
            // style.
            if (!set.isDefined(widthAttribute)) {
                set.addAttribute(widthAttribute, "1");
                set.addAttribute(colorAttribute, "black");
                set.addAttribute(styleAttribute, "solid");
            }
        }
        return set;
    }

    public void updateAnnotationManager() {
        annotationManager.update(this);
    }

    /**
     * Tells the resize helper first, then records the containing paragraph view used for float
     * refresh, and marks properties for reloading when the parent actually changes.
     */
    public void setParent(View parent) {
        if (selectionHelper != null) {
            selectionHelper.parentChanged(parent);
        }
        View oldParent = getParent();
        super.setParent(parent);
        if (parent == null) {
            container = null;
            containerView = null;
        } else {
            View grandParent = parent.getParent();
            // Float refresh needs an EditableParagraphView two levels up; otherwise a floated
            // image is only logged and containerView keeps its previous value.
            if (grandParent instanceof EditableParagraphView) {
                containerView = grandParent;
            } else if (floated) {
                LOG.error("Image inserted into views incorrectly. Parent = " + parent + ", grandparent = " + grandParent);
            }
            // Read after super.setParent so the container reflects the new hierarchy.
            container = getContainer();
        }
        /*
         * When the parent changes, mark the properties for reloading.
         */
        if (oldParent != parent) {
            synchronized (this) {
                // Only sets the flag; the re-read happens at the next refreshIfNeeded.
                state |= RELOAD_FLAG;
            }
        }
    }

    /**
     * Update any cached values that come from attributes.
     */
    public void changedUpdate(DocumentEvent e, Shape a, ViewFactory f) {
        super.changedUpdate(e, a, f);
        synchronized (this) {
            // A change may alter src or size attributes, so both the image and the properties
            // reload lazily, and preferenceChanged asks for relayout on both axes.
            state |= RELOAD_FLAG | RELOAD_IMAGE_FLAG;
        }
        preferenceChanged(null, true, true);
    }

    public Rectangle getCurrentAllocation() {
        // Updated by paint and setSize. It is null before the first paint or after
        // resetCurrentAllocation, and the observer skips repaints while it is null.
        return currentAllocation;
    }

    public void resetCurrentAllocation() {
        currentAllocation = null;
    }

    public View getView() {
        return this;
    }

    /**
     * Paints the view.
     *
     * @param g the rendering surface to use
     * @param a the allocated region to render into
     * @see View#paint
     */
    public void paint(Graphics g, Shape a) {
        if (selectionHelper != null) {
            // The helper is given the allocation on every paint so the handles follow the image.
            selectionHelper.updateBounds(a);
        }
        refreshIfNeeded();
        Rectangle rect = ViewUtils.toRectangle(a);
        Rectangle alloc = a instanceof Rectangle ? (Rectangle)a : a.getBounds();
        FloatManager fm = ViewUtils.findContainingBlock(this);
        if (fm != null) {
            // Records the painted y position with the containing block's float manager.
            fm.setFloatY(this, alloc.y);
        }
        // The refresh above has already run, so this getImage call does no reload.
        Image img = getImage();

        Rectangle clip = g.getClipBounds();

        // One rectangle is reused and updated in place; ImageUpdateObserver repaints this area on
        // later updates.
        if (currentAllocation == null) {
            currentAllocation = new Rectangle();
        }
        currentAllocation.setBounds(rect);

        Container c = this.container;

        // Highlights are painted beneath the image only when the host is a JTextComponent with a
        // layered highlighter.
        if (c instanceof JTextComponent) {
            final JTextComponent tc = (JTextComponent) c;
            Highlighter h = tc.getHighlighter();
            if (h instanceof LayeredHighlighter) {
                ((LayeredHighlighter) h).paintLayeredHighlights(g, getStartOffset(), getEndOffset(), a, tc, this);
            }
        }
        // Paint order is highlights, background, borders, then content, so the image lies on top
        // of its background.
        if (backgroundPainter != null) {
            backgroundPainter.paint(g, a);
        }
        cellLayout.paint(g, a);

        // Narrows the clip to the content box so the image and icons do not draw over the borders.
        // For example, a 100x50 rect with 2 pixel insets clips to 96x46 at (x+2, y+2). The saved
        // clip is restored below.
        if(clip != null) {
            g.clipRect(rect.x + leftInset,rect.y + topInset,rect.width - leftInset - rightInset, rect.height - topInset - bottomInset);
        }
        // Three cases: not yet loaded shows the loading icon, loaded but failed or null shows the
        // missing icon plus the alt label, and otherwise the image is drawn.
        if (! imgLoaded) {
            paintLoadingImageIcon(g, rect.x + leftInset, rect.y + topInset);
        } else if (failed || img == null) {

            paintNoImageIcon(g, rect);
            paintImageLabel(g, rect);
        } else {
            if (imageObserver == null) {
                if (LOG.isWarnEnabled()) {
                    LOG.warn("Couldn't paint image due to null observer. Loaded = " + imgLoaded);
                }
            } else {
                paintImage(g, rect, img, imageObserver);
            }
        }

        OperationUtils.paintMiddleLine(this, g, rect);

        // Selection or the crop overlay is drawn only inside a text component, and only while its
        // caret is visible.
        final boolean canEdit = this.container instanceof JTextComponent;
        if (canEdit) {
            final JTextComponent jtc = (JTextComponent) this.container;

            final javax.swing.text.Caret caret = jtc.getCaret();
            boolean displaySelection = caret.isVisible();
            if (displaySelection) {
                if (cropSelection == null) {
                    ViewUtils.paintSelection(this, g, rect, selectionHelper);
                } else {
                    paintCropSelection(g, cropSelection);
                }
            }
        }
        if(clip != null) {
            g.setClip(clip.x, clip.y, clip.width, clip.height);
        }
        // Annotations and the badge are painted after the clip is restored, so they may extend
        // over the borders.
        annotationManager.paint(g, a);
        // The badge appears only for a link, and only when the image's width and height both
        // exceed the icon's. With a 16x16 icon, a 16 pixel wide image gets no badge and a 17 pixel
        // one does.
        if (hasRoomForBadge(href, width, height)) {
            final Coordinates absoluteCoords = getPaintBox(a);
            cornerIcon.paintIcon(container, g, absoluteCoords.x(), absoluteCoords.y());
        }
    }

    private void paintCropSelection(Graphics g, Rectangle crop) {
        // A 0x0 crop draws nothing; a crop with just one nonzero side still draws its overlay.
        if (crop.height != 0 || crop.width != 0) {
            // Shade everything outside the crop area.
            g.setColor(shadowColor);
            // The shaded region is the whole allocation minus the crop rectangle.
            Area shadow = new Area(currentAllocation);
            shadow.subtract(new Area(crop));
            Graphics2D g2 = (Graphics2D) g;
            g2.fill(shadow);
            // A black outline one pixel outside the crop, then a white line on its edge.
            PaintUtils.drawOutline(g, crop.x - 1, crop.y - 1, crop.width + 2, crop.height + 2, Color.black);
            g.setColor(Color.white);
            g2.draw(crop);
            if (showGrid) {
                paintGrid(g2, crop);
            }
            paintCorners(g2, crop);
        }
    }

    /**
     * Draws lines dividing the crop area into thirds.
     */
    private static void paintGrid(Graphics2D g2, Rectangle crop) {
        // Example: crop x=10 with width 90 gives x1=40 and x2=70, splitting the width into three
        // 30 pixel columns.
        double cropWidth = crop.width;
        int x1 = (int) (crop.x + cropWidth / 3.0);
        int x2 = (int) (crop.x + cropWidth * 2.0 / 3.0);
        double cropHeight = crop.height;
        int y1 = (int) (crop.y + cropHeight / 3.0);
        int y2 = (int) (crop.y + cropHeight * 2.0 / 3.0);
        g2.drawLine(x1, crop.y, x1, crop.y + crop.height);
        g2.drawLine(x2, crop.y, x2, crop.y + crop.height);
        g2.drawLine(crop.x, y1, crop.x + crop.width, y1);
        g2.drawLine(crop.x, y2, crop.x + crop.width, y2);
    }

    /**
     * Draws thick marks on the corners of the crop area.
     */
    private static void paintCorners(Graphics2D g2, Rectangle crop) {
        // Arms are min(12, side); a crop 8 pixels high gets vertical arms 8 long. The 2 pixel
        // stroke stays set on g2 after this method.
        int cornerHeight = Math.min(CORNER_LENGTH, crop.height);
        int cornerWidth = Math.min(CORNER_LENGTH, crop.width);
        g2.setStroke(new BasicStroke(2.0F));
        g2.drawLine(crop.x - 1, crop.y, crop.x - 1, crop.y + cornerHeight);
        g2.drawLine(crop.x - 1, crop.y - 1, crop.x + cornerWidth, crop.y - 1);
        int right = crop.x + crop.width;
        g2.drawLine(right - cornerWidth, crop.y - 1, right + 1, crop.y - 1);
        g2.drawLine(right + 2, crop.y - 1, right + 2, crop.y + cornerHeight);
        int bottom = crop.y + crop.height;
        g2.drawLine(right - cornerWidth + 1, bottom + 2, right + 2, bottom + 2);
        g2.drawLine(right + 2, bottom + 2, right + 2, bottom - cornerHeight + 1);
        g2.drawLine(crop.x + cornerWidth, bottom + 2, crop.x - 1, bottom + 2);
        g2.drawLine(crop.x - 1, bottom + 1, crop.x - 1, bottom - cornerHeight);
    }

    private static Coordinates getPaintBox(Shape a) {
        Rectangle rect = a.getBounds();
        // Example: bounds x=100, width=200 and an icon 16 wide give x=284, so the badge sits flush
        // with the right edge at the top.
        final int x = (int) (rect.getX() + rect.getWidth() - cornerIconWidth);
        final int y = (int) rect.getY();
        return Coordinates.of(x, y);
    }

    private static boolean hasRoomForBadge(Maybe<String> href, int widthPx, int heightPx) {
        // href must hold a value; the sizes passed in are compared strictly against the icon size.
        return href.isDefined() && widthPx > cornerIconWidth && heightPx > cornerIconHeight;
    }

    private void paintNoImageIcon(Graphics g, Rectangle rect) {
        Icon icon = getNoImageIcon(); 
        if (icon != null) {
            icon.paintIcon(getContainer(), g,  rect.x + leftInset, rect.y + topInset);
        }
    }

    private void paintLoadingImageIcon(Graphics g, int xPos, int yPos) {
        Icon icon = getLoadingImageIcon();
        if (icon != null) {
            icon.paintIcon(getContainer(), g,  xPos, yPos);
        }
    }

    /**
     * The image is stretched to the content box whatever its natural size; a 100x60 rect with 5
     * pixel insets draws it at 90x50.
     */
    protected void paintImage(Graphics g, Rectangle rect, Image img, ImageObserver io) {
        // Draw the image scaled to fill the view inside its insets.
        g.drawImage(img, rect.x + leftInset, rect.y + topInset, rect.width - rightInset - leftInset, 
            rect.height - bottomInset - topInset, io);
    }

    /**
     * The label box sits to the right of the missing-image icon column. Example: rect x=0, width
     * 150 and 1 pixel insets give altRect x=39, width 110.
     */
    private void paintImageLabel(Graphics g, Rectangle rect) {
        View view = getAltView();
        if (view != null) {
            final int xInsets = leftInset + DEFAULT_WIDTH;
            final int yInsets = topInset;
            final int widthAdjustment = -(leftInset + rightInset + DEFAULT_WIDTH);
            final int heightAdjustment = -(topInset + bottomInset);
            
            Rectangle altRect = new Rectangle(rect.x + xInsets, rect.y + yInsets, rect.width + widthAdjustment, rect.height + heightAdjustment);
            AttributeSet current = getAttributes();
            
            // The foreground colour from the view attributes is applied only when it is a Color.
            Object o = current.getAttribute(StyleConstants.Foreground);
            if (o instanceof Color) {
                g.setColor((Color)o);
            }
            view.paint(g, altRect);
        }
    }

    /**
     * An explicit size for the axis wins; a loaded image gives its size plus insets; while
     * loading, the alt label's span is added. Example: not loaded, width 0, label span 60, insets
     * of 1 give an X span of 62.
     */
    public float getPreferredSpan(int axis) {
        refreshIfNeeded();
        
        if (axis == X_AXIS && (state & WIDTH_FLAG) == WIDTH_FLAG) {
            return width + leftInset + rightInset;
        } else if (axis == Y_AXIS && (state & HEIGHT_FLAG) == HEIGHT_FLAG) {
            return height + topInset + bottomInset;
        }
        if (imgLoaded) {
            switch (axis) {
            case X_AXIS:
                return width + leftInset + rightInset;
            case Y_AXIS:
                return height + topInset + bottomInset;
            default:
                throw new IllegalArgumentException("Invalid axis: " + axis);
            }
        } else {
            View view = getAltView();
            // Without an alt view the label adds nothing.
            float nonAltSpan = (view == null) ? 0 : view.getPreferredSpan(axis);
            switch(axis) {
            case X_AXIS:
                return nonAltSpan + width + leftInset + rightInset;
            case Y_AXIS:
                return nonAltSpan + height + topInset + bottomInset;
            default:
                throw new IllegalArgumentException("Invalid axis: " + axis);
            }
        }
    }

    /**
     * Moves to the neighbouring view when going east or west; other
     * directions use the default behaviour.
     */
    public int getNextVisualPositionFrom(int pos, Position.Bias b, Shape a, int direction, Position.Bias[] biasRet) throws BadLocationException {
        int retVal;
        // East and west move past the whole view, so the caret never stops inside the image; only
        // the west case sets a bias.
        switch (direction) {
            case WEST:
                retVal = getPreviousSiblingViewPosition(biasRet);
                break;
            case EAST:
                retVal = getNextSiblingViewPosition();
                break;
            case NORTH:
            case SOUTH:
            default:
                retVal = getNextVisualPositionFromWhenNorthOrSouth(pos, b, a, direction, biasRet);
        }
        return retVal; 
    }

    /**
     * Hook for subclasses; by default vertical movement uses ElementView's behaviour.
     */
    protected int getNextVisualPositionFromWhenNorthOrSouth(int pos, Position.Bias b, Shape a, int direction, Position.Bias[] biasRet) throws BadLocationException {
        return super.getNextVisualPositionFrom(pos, b, a, direction, biasRet);
    }

    /**
     * Searches the parent's children from the end for this view. The result is the end of the
     * preceding sibling, or this view's start when it is first or not found (index -1 or 0).
     * biasRet needs at least one slot.
     */
    private int getPreviousSiblingViewPosition(Position.Bias[] biasRet) {
        int index;
        View parent = getParent();
        for (index = parent.getViewCount() - 1; index >= 0; index--) {
            if (parent.getView(index) == this) {
                break;
            }
        }
        int position = index > 0 ? parent.getView(index - 1).getEndOffset() : this.getStartOffset();
        biasRet[0] = Position.Bias.Backward;
        return position;
    }

    /**
     * Searches from the front. The result is the start of the following sibling, or the parent's
     * end when this view is last or not found.
     */
    private int getNextSiblingViewPosition() {
        int index;
        View parent = getParent();
        for (index = 0; index < parent.getViewCount(); index++) {
            if (parent.getView(index) == this) {
                break;
            }
        }
        if (index + 1 < parent.getViewCount()) {
            return parent.getView(index + 1).getStartOffset();
        }
        return parent.getEndOffset();
    }

    /**
     * Only the Y axis uses the alignment from vertical-align.
     */
    public float getAlignment(int axis) {
        switch (axis) {
        case Y_AXIS:
            return alignmentValue;
        default:
            return super.getAlignment(axis);
        }
    }

    /**
     * With no image, the alt label gets the space left after the icon column and insets, floored
     * at 0: width 100 with 2 pixel side insets gives 100 - (38+4) = 58. The allocation is resized
     * in place and its position kept.
     */
    public void setSize(float width, float height) {
        refreshIfNeeded();
        Image img = getImage();
        final View view;
        if (img == null && ((view = getAltView()) != null)) {
            view.setSize(
                     Math.max(0, width - ((DEFAULT_WIDTH) + leftInset + rightInset)),
                     Math.max(0, height - (topInset + bottomInset)));
        }
        final Rectangle currentAlloc = currentAllocation;
        if(currentAlloc != null) {
            currentAlloc.width = (int) width;
            currentAlloc.height = (int) height;
        }
    }

    /**
     * Zero whenever an image exists or there is no label.
     */
    private float getAltPreferredSpan(int axis) {
        float result = 0;
        Image img = getImage();
        final View view;
        if (img == null && ((view = getAltView()) != null)) {
            result = view.getPreferredSpan(axis);
        }
        return result;
    }

    /**
     * Get the default icon to use for the html.missingImage image.
     */
    public static Icon getBrokenImage() {
        // Null when the look and feel defines no such icon.
        return (Icon) UIManager.getLookAndFeelDefaults().get("html.missingImage");
    }

    /**
     * Any error is logged and leaves the icons null, so a later call tries again.
     */
    private static void loadDefaultIcons() {
        try {
            if (loadingIcon == null) {
                loadingIcon = (Icon) UIManager.getLookAndFeelDefaults().
                                  get("html.pendingImage");
            }
            if (noImageIcon == null) {
                noImageIcon = getBrokenImage();
            }
       } catch(Exception e) {
            LOG.error("ImageView: Couldn't load default image icons", e);
        }
    }

    /**
     * Reads the element's own attributes, such as HTML width, not the CSS view attributes.
     */
    protected int getIntAttr(Object name, int deflt) {
        Element elem = getElement();
        AttributeSet attr = elem.getAttributes();
        return lookupIntAttribute(attr, name, deflt);
    }

    /**
     * The value must be a String. For example, "120px" has its unit stripped to "120" before
     * parsing to pixels. An absent attribute gives deflt.
     */
    private static int lookupIntAttribute(final AttributeSet attr, final Object name, final int deflt) {
        return (Integer) AttributeUtils.getAttribute(attr, name)
                .map(new Function<Object, Object>() {
                    public Object apply(Object o) {
                       String value = (String) o;
                        return LengthParser.parse(UnitStrings.stripUnit(value, "px")).toPixels();
                    } })
                .getOrElse(Integer.valueOf(deflt));
    }

    private void refreshIfNeeded() {
        // Example: state 48 (both reload flags) becomes (48|1|32|4|8) ^ 44 = 17, so LOADING_FLAG
        // and RELOAD_FLAG are set and the size flags and the image flag are cleared. The flag is
        // cleared before loadImage so the nested refreshes made by getImage and getAttributes do
        // not start a second load.
        if ((state & RELOAD_IMAGE_FLAG) != 0) {
            synchronized(this) {
                state = ((state | LOADING_FLAG | RELOAD_IMAGE_FLAG | WIDTH_FLAG | HEIGHT_FLAG) ^
                     (WIDTH_FLAG | HEIGHT_FLAG | RELOAD_IMAGE_FLAG));
                imgLoaded = false;
                width = 0;
                height = 0;
            }
            loadImage();
            updateImageSize();
        }
        if ((state & RELOAD_FLAG) != 0) {
            synchronized(this) {
                // (state | RELOAD_FLAG) ^ RELOAD_FLAG clears just that bit; it is cleared before
                // the re-read so the step runs once even if the refresh re-enters.
                state = (state | RELOAD_FLAG) ^ RELOAD_FLAG;
            }
            setPropertiesFromAttributes();
        }
    }

    /**
     * A null URL does nothing, so the loading icon stays. A valid cache hit is delivered at once
     * on this thread; a failing check or cast falls through to the HTTP fetch. A blocked image
     * reports failure at once and marks imageBlocked for the alt text.
     */
    protected void loadImage() {
        URL src = getImageURL();
        if (src != null) {
            if (imageAllowed(src)) {
                CachedItem cachedImage = imageCache.getFromCache(src);

                if (isCacheValid(cachedImage)) {
                    try {
                        Image img = (Image) cachedImage.getObject();
                        CachedImages.check(img);
                        new ImageLoadCallback().imageLoaded(img, false);
                        return;
                    } catch (Exception e){
                        LOG.debug("Unable to read cached image: ", e);
                    }
                }
                // The callback updates the view whenever the manager completes.
                new CachingHttpManager().getImageAsync(src, new ImageLoadCallback());
            } else {
                imageBlocked = true;
                new ImageLoadCallback().imageLoaded(null, true);
            }
        }
    }

    public boolean imageAllowed(URL src) {
        // Blocks only when the protocol is remote and loading is disallowed; other protocols are
        // always allowed.
        return !(UrlUtil.isRemoteProtocol(src.getProtocol()) && !imageLoadingAllowed.get());
    }

    public boolean imageAllowed() {
        // Unlike the URL overload, this requires getImageURL to return a non-null URL.
        return !(UrlUtil.isRemoteProtocol(getImageURL().getProtocol()) && !imageLoadingAllowed.get());
    }

    public static boolean isCacheValid(Cacheable cacheable){
        // A cache entry counts only when present, holding valid data and not expired.
        return cacheable != null && cacheable.isDataValid() && !cacheable.isExpired();
    }

    /**
     * Shared by the cache, HTTP and blocked paths to hand a result to the view.
     */
    final class ImageLoadCallback implements ImageCallback {

        private ImageView view;

        private ImageLoadCallback() {
            this.view = ImageView.this;
        }

        public final void imageLoaded(Image img, boolean failed) {
            synchronized (this) {
                // A wrapped image is unwrapped and marked as not valid.
                view.image = (img instanceof ImageWrapper) ? ((ImageWrapper)img).unwrap() : img;
                view.imgLoaded = true;
                view.valid = !(img instanceof ImageWrapper);
                if (!view.valid) //this image can not be resized, so remove the resize handles
                    view.selectionHelper = null;
                view.failed = (img == null || failed);
                // Zeroed sizes let updateImageSize take the new natural size, and clearing
                // LOADING_FLAG lets later observer updates trigger relayout.
                view.width = 0;
                view.height = 0;
                view.state = (view.state | LOADING_FLAG) ^ LOADING_FLAG;
            }
            updateImageSize();
            EditorDocument document = (EditorDocument) getDocument();
            // Relayout goes through the document's callback scheduling with this view as the
            // argument, and then the document's handlers are fired.
            document.scheduleCallback(safePreferenceChangedTask, ImageView.this);
            document.handlers.fire(ActionResult.INSTANCE);
        }
    }

    /**
     * Without an image, the alt label sizes the view: width defaults to DEFAULT_WIDTH plus the
     * label width, height to the larger of the label height and DEFAULT_HEIGHT, and both flags are
     * set. Example: no attributes and a 60x15 label give 98x38.
     */
    protected void updateImageSize() {
        int newWidth;
        int newHeight;
        int flags = 0;
        Image newImage;
        if ((newImage = getImage()) == null) {
            // Built before measuring so getAltPreferredSpan has a label to size.
            createAltView();
            
            width = getWidthAttribute();
            state |= WIDTH_FLAG;
            if (width <= 0) {
                width = DEFAULT_WIDTH + (int)getAltPreferredSpan(X_AXIS);
            }
            
            height = getHeightAttribute();
            state |= HEIGHT_FLAG;
            if (height <= 0) {
                height = Math.max((int)getAltPreferredSpan(Y_AXIS), DEFAULT_HEIGHT);
            }
            altSized = true;
            createAltView();
            return;
        }
        altSized = false;
        // Attribute sizes set the flags; missing sides fall back to the image's natural size, then
        // to the defaults. Example: width 200 with no height on a 400x300 image gives 200x300 with
        // only WIDTH_FLAG.
        newWidth = getWidthAttribute();
        if (newWidth > 0) {
            flags |= WIDTH_FLAG;
        }
        newHeight = getHeightAttribute();
        if (newHeight > 0) {
            flags |= HEIGHT_FLAG;
        }
        if (newWidth <= 0) {
            newWidth = newImage.getWidth(imageObserver);
            if (newWidth <= 0) {
                newWidth = DEFAULT_WIDTH;
            }
        }
        if (newHeight <= 0) {
            newHeight = newImage.getHeight(imageObserver);
            if (newHeight <= 0) {
                newHeight = DEFAULT_HEIGHT;
            }
        }
        //the next two lines will force image loading and image scaling
        if ((flags & (WIDTH_FLAG | HEIGHT_FLAG)) == 0) {
            Toolkit.getDefaultToolkit().prepareImage(newImage, -1,  -1, imageObserver);
        } else {
            Toolkit.getDefaultToolkit().prepareImage(newImage, newWidth, newHeight, imageObserver);
        }
        boolean createAltView = false;
        synchronized (this) {
            // Once loaded, explicit sizes always apply and natural sizes only fill a zero
            // dimension. Before loading, only explicit sizes apply and an alt view is prepared.
            if (imgLoaded) {
                if (((flags & WIDTH_FLAG) == WIDTH_FLAG) || width == 0) {
                    width = newWidth;
                }
                if (((flags & HEIGHT_FLAG) == HEIGHT_FLAG) || height == 0) {
                    height = newHeight;
                }
            } else {
                createAltView = true;
                if ((flags & WIDTH_FLAG) == WIDTH_FLAG) {
                    width = newWidth;
                }
                if ((flags & HEIGHT_FLAG) == HEIGHT_FLAG) {
                    height = newHeight;
                }
            }
            // Merges the attribute flags and clears LOADING_FLAG, so observer updates from now on
            // cause relayout.
            state |= flags;
            state = (state | LOADING_FLAG) ^ LOADING_FLAG; 
        }
        if (createAltView) {
            createAltView();
        }
    }

    private int getWidthAttribute() {
        return getSizeAttribute(HTML.Attribute.WIDTH, CSS.Attribute.WIDTH);
    }

    private int getHeightAttribute() {
        return getSizeAttribute(HTML.Attribute.HEIGHT, CSS.Attribute.HEIGHT);
    }

    /**
     * The HTML attribute takes precedence and -1 marks it absent, so the CSS value from the view
     * attributes is consulted only then. width="50" gives 50 whatever the CSS says.
     */
    private int getSizeAttribute(HTML.Attribute htmlAttr, CSS.Attribute cssAttr) {
        int retVal = getIntAttr(htmlAttr, -1);
        if (retVal == -1) {
            retVal = lookupIntAttribute(getAttributes(), cssAttr, -1);
        }
        return retVal;
    }

    /**
     * Set by loadImage when a remote image is blocked; once true, createAltView shows a string
     * from Languages instead of the alt text.
     */
    private boolean imageBlocked;

    private void createAltView() {
        String alt = imageBlocked ? Languages.getString(1700) : getAltText();
        // With no text, altView keeps its previous value, possibly null.
        if (alt != null) {
            ImageLabelView newImage = new ImageLabelView(getElement(), alt);
            synchronized(this) {
                altView = newImage;
            }
        }
    }

    /**
     * Read under the lock. On first use the label is given this view's parent so it has one when
     * measured or painted.
     */
    private View getAltView() {
        View result;
        synchronized(this) {
            result = altView;
        }
        if (result != null && result.getParent() == null) {
            result.setParent(getParent());
        }
        return result;
    }

    /**
     * One shared callback; the document hands it the view to refresh.
     */
    private static final Callback<ImageView> safePreferenceChangedTask = new Callback<ImageView>() {
        public final void perform(ImageView imageView) {
            imageView.safePreferenceChanged();
        }
    };
    /**
     * Runs on the event thread. The float is removed before preferenceChanged and the paragraph's
     * floats are refreshed after it; then the view repaints and broadcasts the src.
     */
    protected void safePreferenceChanged() {
        EventQueue.runOnEventThread(new Action2() {
            public final void perform() {
                FloatManager fm = ViewUtils.findContainingBlock(ImageView.this);
                if (fm != null) {
                    fm.removeFloat(ImageView.this);
                }
                preferenceChanged(null, true, true);
                if (containerView != null) {
                    FloatManager.refreshFloat(containerView);
                }
                if (getContainer() != null) {
                    getContainer().repaint();
                }
                broadcastSrcChange();
            }
        });

    }

    public boolean isFloated() {
        return floated;
    }

    public boolean isOnLeft() {
        return onLeft;
    }

    public Cursor getCursorForView() {
        // The view always reports the default cursor.
        return Cursor.getDefaultCursor();
    }

    /**
     * Filled by setPropertiesFromAttributes and read by paint and the tooltip; null until the
     * first refresh.
     */
    private Maybe<String> href;

    public Maybe<String> getHref() {
        // Link attributes are stored as a nested set under HTML.Tag.A; TypeKeys casts href to
        // String, and no link gives none.
        Object link = getElement().getAttributes().getAttribute(HTML.Tag.A);
        if (link instanceof AttributeSet) {
            Object ref = ((AttributeSet)link).getAttribute(HTML.Attribute.HREF);
            return TypeKeys.castTo(ref, String.class);
        } else {
            return Maybe.none();
        }
    }

    public boolean valid() {
        // False after a wrapped image was loaded.
        return valid;
    }

    public void setCropSelection(Rectangle cropSelection, boolean showGrid) {
        // Passing null for cropSelection returns to normal selection painting; the change shows on
        // the next paint.
        this.showGrid = showGrid;
        this.cropSelection = cropSelection;
    }

    public void setViewAnnotationManager(ViewAnnotationManager annotationManager) {
        this.annotationManager = annotationManager;
    }

    /**
     * @return the manager which can be used to set the annotation on this view.
     */
    public ViewAnnotationManager getViewAnnotationManager() {
        return this.annotationManager;
    }

    public Cursor getCursorFor(MouseEvent event, int direction, Point point, Rectangle viewRect) {
        // Cursor choice is left to the annotation manager.
        return annotationManager.getCursor(event, direction, viewRect, point);
    }

    public String getToolTipText(float x, float y, Shape shape) {
        return getToolTipText_(x, y, shape, annotationManager, href, getAltText());
    }

    /**
     * An annotation tooltip wins; otherwise the link target when the point is on a badge with
     * room, else the alt text, which may be null. Being static, it needs no view instance.
     */
    public static String getToolTipText_(float x, float y, Shape shape, ViewAnnotationManager annotationManager, Maybe<String> href, String altText) {
        Rectangle rect = ViewUtils.toRectangle(shape);
        final String tooltip = annotationManager.getToolTipText(x, y, rect);
        return tooltip == null ?
                (hasRoomForBadge(href, rect.width, rect.height) && insideBadge(href, x, y, shape) ? href.value() : altText) :
                tooltip;
    }

    private static boolean insideBadge(Maybe<String> href, float x, float y, Shape shape) { 
        // The hit box is an icon-sized rectangle at the top right corner of the shape's bounds.
        final Coordinates paintBox = getPaintBox(shape);
        final Rectangle rect = new Rectangle(paintBox.x(), paintBox.y(), cornerIconWidth, cornerIconHeight);
        return rect.contains(x, y);
    }

    /**
     * Does nothing without a broadcaster; the src attribute is read when the event-thread task
     * runs, not when it is queued.
     */
    final void broadcastSrcChange() {
        if (broadcaster != null) {
            EventQueue.runOnEventThread(new Action2() {
                public final void perform() {
                    Object o = getElement().getAttributes().getAttribute(HTML.Attribute.SRC);
                    broadcaster.broadcastEvent(EventFactory.createEvent(342, o));
                }
            });
        }
    }

    /**
     * Inline view that draws a fixed string held in its own segment rather than document text;
     * offsets run from 0 to the string's length.
     */
    static final class ImageLabelView extends InlineView {

        private Segment s;
        private Color fg;

        ImageLabelView(Element e, String text) {
            super(e);
            char[] str = text.toCharArray();
            s = new Segment(str, 0, str.length);
        }

        public final void paint(Graphics g, Shape a) {
            // Sets up the glyph painter first; with no painter nothing is drawn.
            checkPainter();
            GlyphPainter painter = getGlyphPainter();
            if (painter != null) {
                g.setColor(getForeground());
                painter.paint(this, g, a, getStartOffset(), getEndOffset());
            }
        }

        /**
         * One Segment is reused and its offset and count are changed on each call, so the result
         * is valid only until the next call. For "abc", getText(1,3) gives offset 1 and count 2.
         */
        public final Segment getText(int p0, int p1) {
            if (p0 < 0 || p1 > s.array.length) {
                throw new RuntimeException("ImageLabelView: Stale view");
            }
            s.offset = p0;
            s.count = p1 - p0;
            return s;
        }

        public final int getStartOffset() {
            return 0;
        }

        public final int getEndOffset() {
            return (s == null || s.array == null) ? 0 : s.array.length;
        }

        public final View breakView(int axis, int p0, float pos, float len) {
            // Always returns itself, so the label is never split across lines.
            return this;
        }

        /**
         * Looked up once from the parent's attributes through a StyledDocument and then cached;
         * while there is no parent or styled document it stays null and is looked up again next
         * time.
         */
        public final Color getForeground() {
            View parent;
            if (fg == null && ((parent = getParent()) != null)) {
                AttributeSet attr;
                Document doc = getDocument();
                if ((attr = parent.getAttributes()) != null && doc instanceof StyledDocument) {
                    fg = ((StyledDocument)doc).getForeground(attr);
                }
            }
            return fg;
        }
    }

    /**
     * Shared callback that clears a view's cached allocation.
     */
    public static final Callback<ImageView> resetCurrentAllocationF = new Callback<ImageView>() {
        public void perform(ImageView x) {
            x.resetCurrentAllocation();
        }
    };
}
